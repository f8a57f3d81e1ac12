package com.valdeza.ehealth.event;

import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;

import java.util.List;
import java.util.Observable;

/**
 * Observable for chat messages (not an EventBus event). Observers receive the TIMMessage passed
 * to onNewMessage as the update argument; null means "a message was sent, refresh". It is the IM
 * message listener (registered at IM login), so each received message reaches the observers.
 */
public class MessageEvent extends Observable implements TIMMessageListener {

    private static final MessageEvent INSTANCE = new MessageEvent();

    private MessageEvent() {
    }

    public static MessageEvent getInstance() {
        return INSTANCE;
    }

    public void onNewMessage(TIMMessage message) {
        setChanged();
        notifyObservers(message);
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> messages) {
        for (TIMMessage message : messages) {
            onNewMessage(message);
        }
        return false;
    }
}
