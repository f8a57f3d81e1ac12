package com.valdeza.ehealth.model.entity.tim;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.ui.adapter.message.ChatMessageAdapter;
import com.tencent.TIMGroupTipsElem;
import com.tencent.TIMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 群tips消息: a change of a group (members joined, quit or removed, name changed). The chat and the
 * conversation list leave these out; the summary says what changed, naming the members by profile.
 */
public class GroupTipMessage extends Message {

    public GroupTipMessage(TIMMessage message) {
        // Element 0 must be a TIMGroupTipsElem.
        this.message = message;
    }

    /**
     * Shown as a system line, like the other notices.
     */
    @Override
    public void showMessage(ChatMessageAdapter.ViewHolder viewHolder, Context context) {
        viewHolder.leftPanel.setVisibility(View.GONE);
        viewHolder.rightPanel.setVisibility(View.GONE);
        viewHolder.noticeLayout.setVisibility(View.GONE);
        viewHolder.systemMessage.setVisibility(View.VISIBLE);
        viewHolder.systemMessage.setText(getSummary());
    }

    @Override
    public String getSummary() {
        TIMGroupTipsElem elem = (TIMGroupTipsElem) message.getElement(0);
        ISATApplication app = ISATApplication.getInstance();
        List<String> names = new ArrayList<>();
        for (String account : elem.getUserList()) {
            FriendProfile profile = FriendshipInfo.getInstance().getProfile(account);
            names.add(profile != null ? profile.getName() : account);
        }
        String users = TextUtils.join("、", names);
        switch (elem.getTipsType()) {
            case Join:
                return app.getString(R.string.summary_group_join, users);
            case Quit:
                return app.getString(R.string.summary_group_quit, users);
            case Kick:
                return app.getString(R.string.summary_group_kick, users);
            case ModifyGroupInfo:
                return app.getString(R.string.summary_group_rename, elem.getGroupName());
            default:
                return "";
        }
    }

    @Override
    public void save() {

    }
}
