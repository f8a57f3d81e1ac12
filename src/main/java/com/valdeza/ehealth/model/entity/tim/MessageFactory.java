package com.valdeza.ehealth.model.entity.tim;

import com.tencent.TIMElem;
import com.tencent.TIMMessage;

/**
 * 消息工厂: picks the message class by the type of the first element.
 */
public class MessageFactory {

    private MessageFactory() {
    }

    /**
     * Null for a null or empty message and for element types the chat does not show.
     */
    public static Message getMessage(TIMMessage message) {
        if (message == null || message.getElementCount() == 0) {
            return null;
        }
        TIMElem elem = message.getElement(0);
        switch (elem.getType()) {
            case Text:
            case Face:
                return new TextMessage(message);
            case Image:
                return new ImageMessage(message);
            case Sound:
                return new VoiceMessage(message);
            case Video:
                return new VideoMessage(message);
            case File:
                return new FileMessage(message);
            case Custom:
                return new CustomMessage(message);
            case GroupTips:
                return new GroupTipMessage(message);
            default:
                return null;
        }
    }
}
