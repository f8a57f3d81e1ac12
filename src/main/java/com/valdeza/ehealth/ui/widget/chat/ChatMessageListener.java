package com.valdeza.ehealth.ui.widget.chat;

import com.tencent.TIMMessage;

/**
 * Callbacks the conversation list implements: new messages arriving, a conversation that is gone,
 * and a request to redraw the list.
 */
public interface ChatMessageListener {

    /**
     * 接收到新消息
     */
    void onNewMessage(TIMMessage message);

    /**
     * 删除会话
     */
    void removeConversationById(String conversationId);

    void refreshList();

}
