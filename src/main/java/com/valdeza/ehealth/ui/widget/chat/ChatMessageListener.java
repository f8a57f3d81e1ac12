package com.valdeza.ehealth.ui.widget.chat;

import com.tencent.TIMMessage;

/**
 * Callbacks a chat screen implements: new messages arriving, a video path to send, and a request
 * to pick an image.
 */
public interface ChatMessageListener {

    /**
     * 接收到新消息
     */
    void onNewMessage(TIMMessage message);

    /**
     * 发送视频
     */
    void sendVideo(String path);

    void pickImage();

}
