package com.valdeza.ehealth.model.entity.tim;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.im.Relation;
import com.valdeza.ehealth.ui.activity.tim.ChatActivity;
import com.valdeza.ehealth.ui.adapter.message.ChatMessageAdapter;
import com.valdeza.ehealth.util.DateUtil2;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;

import java.util.Date;
import java.util.List;

/**
 * 消息基类: wraps one TIMMessage for the chat list. Subclasses build their content into the bubble
 * that getBubbleView returns.
 */
public abstract class Message {

    /**
     * A time line is shown above a message that comes more than this many seconds after the one
     * before it.
     */
    private static final long TIME_GAP_SECONDS = 5 * 60;

    protected TIMMessage message;

    private boolean hasTime;

    /**
     * Extra text under an own message, e.g. why sending failed.
     */
    private String desc;

    public TIMMessage getMessage() {
        return message;
    }

    /**
     * 显示消息
     */
    public abstract void showMessage(ChatMessageAdapter.ViewHolder viewHolder, Context context);

    /**
     * 获取消息摘要
     */
    public abstract String getSummary();

    /**
     * 保存消息
     */
    public abstract void save();

    /**
     * Shows the panel of the side the message is on (own messages right, others left) and returns
     * its bubble. Also sets the time line above the message, and in a group the sender's name and
     * avatar from the members ChatActivity keeps for that group.
     */
    public ViewGroup getBubbleView(ChatMessageAdapter.ViewHolder viewHolder) {
        viewHolder.noticeLayout.setVisibility(View.GONE);
        viewHolder.systemMessage.setVisibility(hasTime ? View.VISIBLE : View.GONE);
        viewHolder.systemMessage.setText(formatTime(message.timestamp() * 1000));
        if (message.isSelf()) {
            viewHolder.leftPanel.setVisibility(View.GONE);
            viewHolder.rightPanel.setVisibility(View.VISIBLE);
            viewHolder.rightAvatar.setVisibility(View.VISIBLE);
            return viewHolder.rightMessage;
        }
        viewHolder.leftPanel.setVisibility(View.VISIBLE);
        viewHolder.rightPanel.setVisibility(View.GONE);
        viewHolder.leftAvatar.setVisibility(View.VISIBLE);
        showSender(viewHolder);
        return viewHolder.leftMessage;
    }

    private void showSender(ChatMessageAdapter.ViewHolder viewHolder) {
        TIMConversation conversation = message.getConversation();
        if (conversation == null || conversation.getType() != TIMConversationType.Group) {
            viewHolder.sender.setVisibility(View.GONE);
            return;
        }
        Relation member = findMember(conversation.getPeer(), getSender());
        viewHolder.sender.setVisibility(View.VISIBLE);
        viewHolder.sender.setText(member != null && !TextUtils.isEmpty(member.getIMName()) ? member.getIMName() : getSender());
        if (member != null) {
            ImageLoaderFactory.getInstance().displayImageFull(ISATApplication.getInstance(), viewHolder.leftAvatar,
                    Uri.parse(member.getIMPhoto()), true, true, member.getDefaultRes(), member.getDefaultRes());
        }
    }

    private static Relation findMember(String groupId, String account) {
        List<Relation> members = ChatActivity.relationsByIdentify.get(groupId);
        if (members == null) {
            return null;
        }
        for (Relation relation : members) {
            if (relation != null && account.equals(relation.getIMAccount())) {
                return relation;
            }
        }
        return null;
    }

    /**
     * Today: "HH:mm"; other days: "yyyy-MM-dd HH:mm".
     */
    private static String formatTime(long millis) {
        if (DateUtil2.isSameDay(new Date(millis), new Date())) {
            return DateUtil2.formatTime(millis);
        }
        return DateUtil2.formatDate(millis) + " " + DateUtil2.formatTime(millis);
    }

    /**
     * Empties the bubble and drops its click handler, so a reused row keeps nothing of the message
     * it showed before.
     */
    public void clearView(ChatMessageAdapter.ViewHolder viewHolder) {
        getBubbleView(viewHolder).removeAllViews();
        getBubbleView(viewHolder).setOnClickListener(null);
    }

    /**
     * 显示消息状态: progress while sending, the error mark when sending failed, and the desc line
     * when one is set.
     */
    public void showStatus(ChatMessageAdapter.ViewHolder viewHolder) {
        switch (message.status()) {
            case Sending:
                viewHolder.sendError.setVisibility(View.GONE);
                viewHolder.sendingProgress.setVisibility(View.VISIBLE);
                break;
            case SendFail:
                viewHolder.sendError.setVisibility(View.VISIBLE);
                viewHolder.sendingProgress.setVisibility(View.GONE);
                break;
            default:
                viewHolder.sendError.setVisibility(View.GONE);
                viewHolder.sendingProgress.setVisibility(View.GONE);
                break;
        }
        viewHolder.rightDesc.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);
        viewHolder.rightDesc.setText(desc);
    }

    /**
     * 是否为本方消息
     */
    public boolean isSelf() {
        return message.isSelf();
    }

    public boolean isSendFail() {
        return message.status() == TIMMessageStatus.SendFail;
    }

    /**
     * Decides whether the time line shows: always for the first message (previous is null),
     * otherwise when more than five minutes passed since previous.
     */
    public void setHasTime(TIMMessage previous) {
        hasTime = previous == null || message.timestamp() - previous.timestamp() > TIME_GAP_SECONDS;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * 删除消息 (for this account only)
     */
    public void remove() {
        message.remove();
    }

    /**
     * 获取发送者 (account id; empty for a message not sent yet)
     */
    public String getSender() {
        return message.getSender();
    }
}
