/*
 * Shows a shared follow-up visit in a chat message, with its visitName as title and content as
 * body, and opens the visit detail page on tap. bind stores the ShareVisit and a user id string.
 * updateViews, also run from onFinishInflate, fills the text only once both the data and the views
 * are present.
 */
package com.valdeza.ehealth.ui.widget.chat;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.im.ShareVisit;
import com.valdeza.ehealth.ui.activity.tim.ChatActivity;
import com.valdeza.ehealth.ui.followup.VisitDetailFragment;
import com.valdeza.ehealth.util.ActivityLauncher;

public class VisitMessageView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    ShareVisit shareVisit;

    TextView titleView;

    TextView contentView;

    String userId;

    public void bind(ShareVisit shareVisit, String userId) {
        this.shareVisit = shareVisit;
        this.userId = userId;
        updateViews();
    }

    public VisitMessageView(Context context) {
        super(context);
    }

    public VisitMessageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VisitMessageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        setOnClickListener(this);
        setOnLongClickListener(this);
        updateViews();
    }

    public void updateViews() {
        if(shareVisit == null) return;
        if(titleView==null) return;
        titleView.setText(shareVisit.visitName);
        contentView.setText(shareVisit.content);
    }

    @Override
    public void onClick(View v) {
        // A null or non-numeric userId is caught and leaves 0, which cancels the tap. For "88" the
        // fragment receives the visit under "baseVisit" and 88 under "userId".
        long userIdValue = 0;
        try{
            userIdValue = Long.valueOf(userId);
        } catch (Exception e) {}
        if(userIdValue==0) return;
        Bundle bundle = new Bundle();
        bundle.putParcelable("baseVisit", shareVisit);
        bundle.putLong("userId", userIdValue);
        ActivityLauncher.startCommonPageWithBundle(getContext(), VisitDetailFragment.class.getName(), bundle);
    }

    @Override
    public boolean onLongClick(View v) {
        // Registers the ChatActivity message list only long enough to open its context menu,
        // returning true there and false in any other context.
        Context context = getContext();
        if(context instanceof ChatActivity) {
            ChatActivity activity = (ChatActivity) context;
            ListView view = (ListView) activity.findViewById(R.id.list);
            activity.registerForContextMenu(view);
            activity.openContextMenu(view);
            activity.unregisterForContextMenu(view);
            return true;
        }
        return false;
    }
}
