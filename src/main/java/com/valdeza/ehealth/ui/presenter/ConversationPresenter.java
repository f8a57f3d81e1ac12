/*
 * Keeps the chat list in step with the IM SDK's local conversations and the server's relation
 * data. New messages, group deletions and refresh signals are forwarded to a ChatMessageListener.
 * The constructor registers this presenter as an Observer of the MessageEvent, RefreshEvent,
 * FriendshipEvent and GroupEvent singletons, and update dispatches their notifications.
 * loadConversations rebuilds the public conversations list from the SDK, asks
 * imConversationList.mo for each peer's relation details and merges them in. It then requests each
 * conversation's newest message for the listener. addConversation adds a single conversation by
 * the same lookup.
 */
package com.valdeza.ehealth.ui.presenter;

import android.util.Log;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.ConversationListEvent;
import com.valdeza.ehealth.event.FriendshipEvent;
import com.valdeza.ehealth.event.GroupEvent;
import com.valdeza.ehealth.event.MessageEvent;
import com.valdeza.ehealth.event.RefreshEvent;
import com.valdeza.ehealth.event.RelationUpdateEvent;
import com.valdeza.ehealth.model.entity.tim.NomalConversation;
import com.valdeza.ehealth.model.param.RelationAddRequest;
import com.valdeza.ehealth.model.param.RelationUpdateRequest;
import com.valdeza.ehealth.ui.widget.chat.ChatMessageListener;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.xutils.common.util.LogUtil;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ConversationPresenter extends BasePresenter implements Observer {

    /**
     * This list is shared with the listener. loadConversations clears and refills it, the merge
     * and error callbacks change it later, and addConversation appends to it.
     */
    public List<NomalConversation> conversations = new LinkedList<>();

    private ChatMessageListener chatView;
    public long chatId;


    public ConversationPresenter(ChatMessageListener listener, long chatId) {
        this.chatId = chatId;
        MessageEvent.getInstance().addObserver(this);
        RefreshEvent.getInstance().addObserver(this);
        FriendshipEvent.getInstance().addObserver(this);
        GroupEvent.getInstance().addObserver(this);
        chatView = listener;
    }

    @Override
    public void update(Observable observable, Object data) {

        // The data argument is cast according to its source: a TIMMessage for MessageEvent and a
        // GroupEvent.NotifyCmd for GroupEvent. Only DEL commands act, passing cmd.data as the
        // conversation id. Other sources and command types do nothing.
        if (observable instanceof MessageEvent) {
            TIMMessage message = (TIMMessage) data;
            chatView.onNewMessage(message);
        } else if (observable instanceof GroupEvent) {
            GroupEvent.NotifyCmd cmd = (GroupEvent.NotifyCmd) data;
            switch (cmd.type) {
                case DEL:
                    chatView.removeConversationById((String) cmd.data);
                    break;
            }
        } else if (observable instanceof RefreshEvent) {
            chatView.refreshList();
        }
    }

    public void loadConversations() {
        LogUtil.e("加载会话!!!!!!!!!!!");
        final List<TIMConversation> conversionList = TIMManager.getInstance().getConversionList();
        // Cleared before the server call, so until the reply arrives the list holds SDK
        // conversations without server details.
        conversations.clear();
        List<String> accounts = new ArrayList<>();

        for (TIMConversation timConversation : conversionList) {

            // System and Invalid conversations are skipped here and again in refreshLastMessages,
            // so both loops cover the same conversations.
            if (timConversation.getType() == TIMConversationType.System
                    || timConversation.getType() == TIMConversationType.Invalid) {
                continue;
            }
            NomalConversation nomalConversation = new NomalConversation(timConversation);
            conversations.add(nomalConversation);
            accounts.add(timConversation.getPeer());
        }

        // With no peers there is nothing to ask the server for, so the listener is refreshed at
        // once.
        if (accounts.size() > 0) {
            RelationAddRequest relationAddRequest = new RelationAddRequest();
            relationAddRequest.accounts = accounts;


            getApiClient().fetch("imConversationList.mo", relationAddRequest, ConversationListEvent.class, false)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            handleConversationList((ConversationListEvent) o);
                        }

                        void handleConversationList(ConversationListEvent conversationListEvent) {
                            // The merge fills in server details and refreshes the list before the
                            // last messages are requested. This means the listener already holds
                            // the conversations when the onNewMessage calls arrive.
                            mergeConversations(conversations, conversationListEvent.dataList);

                            refreshLastMessages(conversionList);
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object o) {
                            handleError((Throwable) o);
                        }


                        void handleError(Throwable e) {
                            // If the relation request fails, the list is emptied rather than shown
                            // without server details.
                            conversations.clear();
                            chatView.refreshList();
                        }
                    });
        } else {
            chatView.refreshList();
        }

    }

    private void refreshLastMessages(List<TIMConversation> conversionList) {
        //加载这些会话的最新一条消息
        for (TIMConversation conversation : conversionList) {
            if (conversation.getType() == TIMConversationType.System
                    || conversation.getType() == TIMConversationType.Invalid) {
                continue;
            }
            // Asks each conversation for its single newest message. The callbacks return
            // independently, so onNewMessage may be called in any order, once for each
            // conversation that has a message.
            conversation.getMessage(1, null, new TIMValueCallBack() {
                @Override
                public void onSuccess(Object o) {
                    handleMessages((List<TIMMessage>) o);
                }


                @Override
                public void onError(int code, String desc) {
                    //错误码 code 和错误描述 desc，可用于定位请求失败原因
                    Log.e("ConversationPresenter", "get message error" + desc);
                }

                void handleMessages(List<TIMMessage> timMessages) {
                    if (timMessages.size() > 0) {
                        TIMMessage lastMessage = timMessages.get(0);
                        LogUtil.e("刷新会话!!");
                        chatView.onNewMessage(lastMessage);
                    }
                }
            });
        }
    }

    /**
     * Matches each conversation's identify against a server record's account, and the first match
     * wins. Conversations without a match stay in the list with no details copied. The listener is
     * refreshed once after the whole pass.
     */
    private void mergeConversations(List<NomalConversation> conversations, List<NomalConversation> serverRelations) {

        Iterator<NomalConversation> iterator = conversations.iterator();
        while (iterator.hasNext()) {
            NomalConversation conversation = iterator.next();
            //查找服务端数据
            NomalConversation matchedRelation = null;
            if (serverRelations != null && serverRelations.size() > 0) {
                for (NomalConversation serverRelation : serverRelations) {

                    if (conversation.getIdentify().equals(serverRelation.account)) {
                        matchedRelation = serverRelation;
                        break;
                    }
                }
            }
            if (matchedRelation != null) {
                boolean copyConversationInfo = copyConversationInfo(conversation, matchedRelation);
                if (!copyConversationInfo) {
                    iterator.remove();
                }
            }
        }

        chatView.refreshList();
    }

    /**
     * A conversation whose identify equals the localized system_message string keeps its own
     * fields. Otherwise the display and relation fields, including account, are overwritten from
     * the server record. The method returns true in both cases.
     */
    public boolean copyConversationInfo(NomalConversation nomalConversation, NomalConversation matchedRelation) {
        //如果是系统消息不需要信息
        if (nomalConversation.getIdentify().equals(ISATApplication.getInstance().getString(R.string.system_message))) {
            return true;
        }
        nomalConversation.nick = matchedRelation.nick;
        nomalConversation.faceUrl = matchedRelation.faceUrl;
        nomalConversation.sysType = matchedRelation.sysType;
        nomalConversation.groupType = matchedRelation.groupType;
        nomalConversation.relId = matchedRelation.relId;
        nomalConversation.gender = matchedRelation.gender;
        nomalConversation.sortTop = matchedRelation.sortTop;
        nomalConversation.familyId = matchedRelation.familyId;
        nomalConversation.familyRelationName = matchedRelation.familyRelationName;
        nomalConversation.account = matchedRelation.account;
        nomalConversation.serving = matchedRelation.serving;
        nomalConversation.isBusiUser = matchedRelation.isBusiUser;

        return true;
    }


    public boolean deleteConversation(TIMConversationType type, String identify) {
        // Returns the SDK's result for the given type and identify.
        return TIMManager.getInstance().deleteConversationAndLocalMsgs(type, identify);

    }

    public void updateRelation(long sortTop, long relId, long opType, String name, String mobile, String mobileUrgent, String remark) {
        RelationUpdateRequest relationUpdateRequest = new RelationUpdateRequest();
        relationUpdateRequest.relId = relId;
        relationUpdateRequest.sortTop = sortTop;
        relationUpdateRequest.opType = opType;
        relationUpdateRequest.name = name;
        relationUpdateRequest.mobile = mobile;
        relationUpdateRequest.mobileUrgent = mobileUrgent;
        relationUpdateRequest.remark = remark;

        Subscription subscription = getApiClient().send("imRelationUpdate.mo", relationUpdateRequest, RelationUpdateEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * When hasConversation is false, the server is asked for this identify's details, and
     * addToList is ignored. The conversation is added only if at least one record comes back, in
     * which case the first record is used. When hasConversation is true, addToList alone decides
     * whether the conversation is added, and no server call is made.
     */
    public void addConversation(boolean hasConversation, boolean addToList, final NomalConversation newConversation) {
        if (!hasConversation) {
            RelationAddRequest relationAddRequest = new RelationAddRequest();
            List<String> accounts = new ArrayList<>();
            accounts.add(newConversation.getIdentify());
            relationAddRequest.accounts = accounts;

            getApiClient().fetch("imConversationList.mo", relationAddRequest, ConversationListEvent.class, false)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            handleConversationList((ConversationListEvent) o);
                        }

                        void handleConversationList(ConversationListEvent conversationListEvent) {
                            List<NomalConversation> dataList = conversationListEvent.dataList;
                            if (dataList != null && dataList.size() > 0) {
                                NomalConversation matchedRelation = dataList.get(0);

                                boolean copyConversationInfo = copyConversationInfo(newConversation, matchedRelation);
                                if (copyConversationInfo) {
                                    conversations.add(newConversation);
                                    chatView.refreshList();
                                }
                            }
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object o) {
                            handleError((Throwable) o);
                        }


                        // Errors are dropped, so a failed lookup adds nothing and does not refresh
                        // the list.
                        void handleError(Throwable e) {
                        }
                    });
        } else if (addToList) {
            conversations.add(newConversation);
            chatView.refreshList();
        }
    }
}
