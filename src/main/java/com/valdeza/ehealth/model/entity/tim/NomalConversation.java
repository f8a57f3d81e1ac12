package com.valdeza.ehealth.model.entity.tim;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.ui.activity.tim.ChatActivity;
import com.tencent.TIMConversation;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

import java.util.List;

/**
 * 普通会话: a conversation of the IM SDK, with the relation details the server keeps for its peer
 * (imConversationList.mo answers with objects of this class, matched by account). Sorts pinned
 * conversations first, then by the time of the last message, newest first.
 */
public class NomalConversation extends Conversation implements Comparable<NomalConversation> {

    public String account;//即时通讯账号
    public String nick;//昵称
    public String faceUrl;//头像
    public int gender;
    public long sysType;//用户类型
    public int groupType;//0 单聊, 1 群, 2 医生群, 3 医患群
    public long relId;//关系ID
    public long sortTop;//1 置顶
    public int familyId;
    public String familyRelationName;
    public int isBusiUser;
    public int serving;//1 咨询中
    public int chatTimes;
    public int hasPack;
    public int onlineStatus;
    public long snapId;
    public String snapName;
    public String price;
    public long orgId;

    private transient TIMConversation conversation;

    private transient Message lastMessage;

    /**
     * For Gson.
     */
    public NomalConversation() {
    }

    public NomalConversation(TIMConversation conversation) {
        this.conversation = conversation;
        identify = conversation.getPeer();
        type = conversation.getType();
    }

    @Override
    public long getUnreadNum() {
        return conversation == null ? 0 : conversation.getUnreadMessageNum();
    }

    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }

    /**
     * The message set by setLastMessage; until then the newest stored one.
     */
    private Message getLastMessage() {
        if (lastMessage == null && conversation != null) {
            conversation.getLocalMessage(1, null, new TIMValueCallBack<List<TIMMessage>>() {
                @Override
                public void onError(int code, String desc) {
                }

                @Override
                public void onSuccess(List<TIMMessage> messages) {
                    if (lastMessage == null && messages.size() > 0) {
                        lastMessage = MessageFactory.getMessage(messages.get(0));
                    }
                }
            });
        }
        return lastMessage;
    }

    /**
     * Empty when there is no message.
     */
    public String getLastMessageSummary() {
        Message last = getLastMessage();
        return last == null ? "" : ISATApplication.emptyIfNull(last.getSummary());
    }

    /**
     * Milliseconds; 0 when there is no message.
     */
    public long getLastMessageTime() {
        Message last = getLastMessage();
        return last == null ? 0 : last.getMessage().timestamp() * 1000;
    }

    /**
     * The server's nick, else the peer id.
     */
    public String getName() {
        if (!TextUtils.isEmpty(nick)) {
            return nick;
        }
        return identify != null ? identify : ISATApplication.emptyIfNull(account);
    }

    public String getPhotoUrl() {
        return ISATApplication.emptyIfNull(faceUrl);
    }

    /**
     * 跳转到聊天界面
     */
    public void navToDetail(FragmentActivity activity) {
        ChatActivity.startWithSysType(activity, getIdentify(), getType(), sysType);
    }

    @Override
    public int compareTo(NomalConversation other) {
        if (sortTop != other.sortTop) {
            return sortTop > other.sortTop ? -1 : 1;
        }
        return Long.compare(other.getLastMessageTime(), getLastMessageTime());
    }
}
