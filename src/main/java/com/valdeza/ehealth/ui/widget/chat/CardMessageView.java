/*
 * Shows a shared contact card inside a chat message and reacts to taps on it. setShareCard and
 * onFinishInflate both call bindCard, which fills the four text views only once both the card and
 * the inflated views exist, so the two calls may happen in either order. A tap opens a detail
 * screen for the card's userId, and a long press opens the chat activity's list context menu
 * rather than a menu of its own.
 */
package com.valdeza.ehealth.ui.widget.chat;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.im.ShareCard;
import com.valdeza.ehealth.ui.activity.tim.ChatActivity;
import com.valdeza.ehealth.util.ActivityLauncher;

public class CardMessageView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    TextView nameView;
    TextView titlesView;
    TextView orgView;
    TextView departmentView;

    ShareCard shareCard;

    public void setShareCard(ShareCard card) {
        shareCard = card;
        bindCard();
    }

    public CardMessageView(Context context) {
        super(context);
    }

    public CardMessageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CardMessageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameView = (TextView) findViewById(R.id.tv_name);
        titlesView = (TextView) findViewById(R.id.tv_titles);
        orgView = (TextView) findViewById(R.id.tv_org_name);
        departmentView = (TextView) findViewById(R.id.tv_depart);
        setOnClickListener(this);
        setOnLongClickListener(this);
        bindCard();
    }

    /**
     * Returns early while either the card or the views are missing; whichever of the two calls
     * comes later does the binding.
     */
    private void bindCard() {
        if (null == shareCard) {
            return;
        }

        if (null == nameView) {
            return;
        }
        nameView.setText(shareCard.nameCn);
        titlesView.setText(shareCard.titlesName);
        orgView.setText(shareCard.orgNames);
        departmentView.setText(shareCard.departmentName);
    }

    @Override
    public void onClick(View v) {
        // With no card bound there is no id to open.
        if (null == shareCard) {
            return;
        }
        ActivityLauncher.openDoctorDetailDefault(getContext(), shareCard.userId);
    }

    @Override
    public boolean onLongClick(View v) {
        Context context = getContext();
        if (context instanceof ChatActivity) {
            ChatActivity activity = (ChatActivity) context;
            ListView listView = (ListView) activity.findViewById(R.id.list);
            // Registering, opening, then unregistering shows the list's context menu for this
            // press only, without leaving the list registered afterwards.
            activity.registerForContextMenu(listView);
            activity.openContextMenu(listView);
            activity.unregisterForContextMenu(listView);
            return true;
        }
        // In any other host the long press is not consumed.
        return false;
    }
}
