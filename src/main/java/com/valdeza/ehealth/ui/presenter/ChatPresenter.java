/*
 * Drives one chat screen for a conversation that TIMManager looks up by type and peer.
 * registerObservers attaches this presenter to the singleton MessageEvent and RefreshEvent
 * observables, loads the first page and shows any saved draft. unregisterObservers must be called
 * to detach it again. update reacts to new messages and refreshes, loadMessages pages through
 * history under a loading flag, and sendMessage, markRead and saveDraft act on the conversation.
 * requestConversation is a separate API request that returns through the base callbacks.
 */
package com.valdeza.ehealth.ui.presenter;

import android.support.annotation.Nullable;
import android.util.Log;

import com.valdeza.ehealth.event.ConversationListEvent;
import com.valdeza.ehealth.event.MessageEvent;
import com.valdeza.ehealth.event.RefreshEvent;
import com.valdeza.ehealth.model.param.RelationAddRequest;
import com.valdeza.ehealth.ui.widget.chat.ChatView;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageDraft;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import rx.Subscription;

public class ChatPresenter extends BasePresenter implements Observer {
    /**
     * 页面回调
     */
    private ChatView view;
    /**
     * 消息管理
     */
    private TIMConversation conversation;

    /**
     * 多次拉取消息时用到
     */
    private boolean loading = false;

    /**
     * Number of messages fetched per page.
     */
    private final int pageSize = 20;

    public ChatPresenter(ChatView view, String peer, TIMConversationType type) {
        this.view = view;
        // The conversation is looked up once, so peer and type are fixed for the presenter's
        // lifetime.
        this.conversation = TIMManager.getInstance().getConversation(type, peer);
    }

    public void requestConversation(String account) {
        List<String> ids = new ArrayList<>();
        ids.add(account);

        RelationAddRequest request = new RelationAddRequest();
        request.accounts = ids;
        // The request carries a one-element account list.
        Subscription subscription = getApiClient().send("imConversationList.mo", request, ConversationListEvent.class, this);
        subscriptions.add(subscription);
    }

    public void registerObservers() {
        // 新增消息回调
        MessageEvent.getInstance().addObserver(this);
        // 刷新回调
        RefreshEvent.getInstance().addObserver(this);
        // 初始化聊天记录
        loadMessages(null);

        // The draft is shown right after the first page is requested, without waiting for the
        // messages to arrive.
        if (conversation.hasDraft()) {
            view.showDraft(conversation.getDraft());
        }
    }

    public void unregisterObservers() {
        MessageEvent.getInstance().deleteObserver(this);
        RefreshEvent.getInstance().deleteObserver(this);
    }

    /**
     * 发送一条消息
     *
     * @param message 消息内容
     */
    public void sendMessage(final TIMMessage message) {
        // 向对方发送消息
        conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                // 发送消息失败
                view.onSendMessageFail(code, desc, message);
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                onSent(timMessage);
            }

            private void onSent(TIMMessage message) {
                // 发送消息成功
                final MessageEvent event = MessageEvent.getInstance();
                // Posting null reaches every observer. update lets null through its check, so each
                // open chat screen calls showMessage(null) and then markRead.
                event.onNewMessage(null);

            }
        });
        // 更新当前界面
        final MessageEvent event = MessageEvent.getInstance();
        // The outgoing message is shown at once through MessageEvent, before the send result is
        // known. A failed send is reported afterwards through onSendMessageFail.
        event.onNewMessage(message);
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof MessageEvent) {
            TIMMessage message = (TIMMessage) data;
            // Messages from other conversations are ignored. A match needs both the same peer and
            // the same conversation type.
            if (message == null ||
                    (message.getConversation().getPeer().equals(conversation.getPeer()) &&
                            message.getConversation().getType() == conversation.getType())) {
                // 收到新消息，刷新之
                view.showMessage(message);
                markRead();
            }
        } else if (observable instanceof RefreshEvent) {
            // 刷新事件，这里走的刷新整个聊天界面的消息
            view.clearAllMessage();
            // loadMessages does nothing while another fetch is still running.
            loadMessages(null);
        }
    }

    /**
     * 从后台拉取消息
     *
     * @param last 上一页最后一条消息的指针
     */
    public void loadMessages(@Nullable TIMMessage last) {
        // The flag blocks overlapping fetches: a call made while one is pending is dropped, not
        // queued. Both callbacks clear the flag, and a null last asks for the newest page.
        if (!loading) {
            loading = true;
            // 获取此会话的消息
            conversation.getMessage(pageSize, last, new TIMValueCallBack<List<TIMMessage>>() {
                @Override
                public void onError(int code, String desc) {
                    // 获取消息失败
                    loading = false;
                    Log.e("ChatPresenter", "get message error" + desc);
                }

                @Override
                public void onSuccess(List<TIMMessage> timMessages) {
                    onMessages(timMessages);
                }

                private void onMessages(List<TIMMessage> messages) {
                    // 获取消息成功
                    loading = false;
                    // 展示消息
                    view.showMessages(messages);
                }
            });
        }
    }

    /**
     * 将当前会话置为已读
     */
    public void markRead() {
        conversation.setReadMessage();
    }

    /**
     * 保存草稿
     */
    public void saveDraft(TIMMessage draft) {
        // 清除已有的草稿
        conversation.setDraft(null);
        // The existing draft is cleared first, so a null draft, or one with no elements, leaves
        // nothing stored.
        if (draft != null) {
            // 有草稿内容，则设置
            if (draft.getElementCount() > 0) {
                TIMMessageDraft timDraft = new TIMMessageDraft();
                // Every element of the message is copied into the new draft, in order.
                for (int i = 0; i < draft.getElementCount(); ++i) {
                    timDraft.addElem(draft.getElement(i));
                }
                conversation.setDraft(timDraft);
            }
        }
    }
}
