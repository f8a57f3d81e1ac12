/*
 * Shows a shared organization in a chat message by its orgNames and opens that organization's home
 * page, by orgId, when tapped. updateViews runs from both setShareOrg and onFinishInflate and does
 * nothing until the data and the title view both exist, so the order of binding and inflation does
 * not matter.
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
import com.valdeza.ehealth.model.entity.im.ShareOrg;
import com.valdeza.ehealth.ui.activity.tim.ChatActivity;
import com.valdeza.ehealth.util.ActivityLauncher;

public class OrgMessageView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    ShareOrg shareOrg;

    TextView titleView;

    public void setShareOrg(ShareOrg shareOrg) {
        this.shareOrg = shareOrg;
        updateViews();
    }

    public OrgMessageView(Context context) {
        super(context);
    }

    public OrgMessageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public OrgMessageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.tv_title);
        setOnClickListener(this);
        setOnLongClickListener(this);
        updateViews();
    }

    public void updateViews() {
        if(shareOrg == null) return;
        if(titleView==null) return;
        titleView.setText(shareOrg.orgNames);
    }

    @Override
    public void onClick(View v) {
        // Reads shareOrg.orgId directly, so setShareOrg must have been called before a tap.
        ActivityLauncher.openOrgHomeById(getContext(), shareOrg.orgId);
    }

    @Override
    public boolean onLongClick(View v) {
        // Inside ChatActivity, briefly registers the message list for a context menu, opens it and
        // unregisters it, returning true to consume the press; elsewhere it returns false.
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
