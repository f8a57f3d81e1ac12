/*
 * Shows a shared health plan inside a chat message, with a title, content text and an image.
 * setPlan and onFinishInflate both call bindPlan, which fills the views only once both the plan
 * and the inflated views exist, so either call may come first. A tap opens plan details only when
 * the two id strings given to setPlan both parse to nonzero numbers; a long press opens the chat
 * activity's list context menu.
 */
package com.valdeza.ehealth.ui.widget.chat;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.im.ShareHealthPlan;
import com.valdeza.ehealth.ui.activity.tim.ChatActivity;
import com.valdeza.ehealth.util.ActivityLauncher;

public class HealthPlanMessageView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    TextView titleView;
    TextView contentView;
    ImageView imageView;

    String firstIdText;
    String secondIdText;

    ShareHealthPlan healthPlan;

    public void setPlan(ShareHealthPlan healthPlan, String firstIdText, String secondIdText) {
        this.healthPlan = healthPlan;
        this.firstIdText = firstIdText;
        this.secondIdText = secondIdText;
        bindPlan();
    }

    public HealthPlanMessageView(Context context) {
        super(context);
    }

    public HealthPlanMessageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HealthPlanMessageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        imageView = (ImageView) findViewById(R.id.iv_img);
        setOnClickListener(this);
        setOnLongClickListener(this);
        bindPlan();
    }

    /**
     * Returns early until both the plan and the views are present; whichever call comes later
     * binds.
     */
    private void bindPlan() {
        if (null == healthPlan) {
            return;
        }

        if (null == titleView) {
            return;
        }

        titleView.setText(healthPlan.title);
        contentView.setText(healthPlan.htmlContent);
        // Loads the plan's image URL into imageView, passing common_bg for both colour arguments.
        ImageLoaderFactory.getInstance().displayImageResized(getContext(), imageView, Uri.parse(healthPlan.getImgUrl()),
                true, R.color.common_bg,
                R.color.common_bg);
    }

    @Override
    public void onClick(View v) {
        if (null == healthPlan) {
            return;
        }
        long firstId = 0;
        long secondId = 0;
        // Both are parsed in one try, so if firstIdText fails, secondIdText is never parsed; null
        // or non-numeric text throws NumberFormatException.
        try {
            firstId = Long.valueOf(firstIdText);
            secondId = Long.valueOf(secondIdText);
        } catch (Exception e) {
            // an id that cannot be parsed stays 0
        }
        // Example: ids "12" and "abc" leave secondId at 0 and nothing opens; "12" and "7" go on to
        // open the plan.
        if (firstId == 0 || secondId == 0) {
            return;
        }
        ActivityLauncher.openPlanDetailWithIds(getContext(), healthPlan.planId, firstId, 0);
    }

    @Override
    public boolean onLongClick(View v) {
        Context context = getContext();
        if (context instanceof ChatActivity) {
            ChatActivity activity = (ChatActivity) context;
            ListView listView = (ListView) activity.findViewById(R.id.list);
            // Registering, opening, then unregistering shows the list's context menu for this
            // press only.
            activity.registerForContextMenu(listView);
            activity.openContextMenu(listView);
            activity.unregisterForContextMenu(listView);
            return true;
        }
        // Not consumed when the host is not a ChatActivity.
        return false;
    }
}
