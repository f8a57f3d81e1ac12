/*
 * Shows an organisation's home page: a header with logo, name, fan count and a follow button,
 * above a ViewPager of tabs. The org record and the per-tab counts arrive asynchronously as
 * EventBus events from the activity's own DoctorDynamicPresenter, and handlers drop any event
 * whose presenter is a different instance. The org record (AuthorOrgEvent) drives renderOrgInfo,
 * which builds the pager. Count events may arrive before or after it, and they only redraw tabs
 * once the pager exists. Follow changes go through a NewsTabPresenter with a FocusCallback, and a
 * BusiEvent naming this org's id also updates the header.
 */
package com.valdeza.ehealth.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.content.res.AppCompatResources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.AuthorOrgEvent;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.BusiEvent;
import com.valdeza.ehealth.event.OrgDataEvent;
import com.valdeza.ehealth.image.DrawableCallback;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.news.OrgInfo;
import com.valdeza.ehealth.network.api.EventCallback;
import com.valdeza.ehealth.ui.activity.tim.ChatActivity;
import com.valdeza.ehealth.ui.adapter.OrgPagerAdapter;
import com.valdeza.ehealth.ui.news.PublisherFragment;
import com.valdeza.ehealth.ui.presenter.DoctorDynamicPresenter;
import com.valdeza.ehealth.ui.presenter.NewsTabPresenter;
import com.valdeza.ehealth.ui.widget.PageStateLayout;
import com.valdeza.ehealth.ui.widget.TextDrawable;
import com.valdeza.ehealth.ui.widget.dialog.CustomDialog;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.LayoutSizes;
import com.valdeza.ehealth.util.StatusBarUtil;
import com.valdeza.lib.util.ToastUtil;
import com.tencent.TIMConversationType;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 机构主页
 *
 */

public class OrgHomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sends the load requests; its identity is the filter key in the OrgDataEvent and
     * AuthorOrgEvent handlers.
     */
    DoctorDynamicPresenter presenter;
    /**
     * Taken from the "orgId" extra, 0 when absent; passed to both load calls.
     */
    long orgId;
    /**
     * Initial pager page from the "tabPosition" extra, default 0; applied each time setupViewPager
     * runs.
     */
    int tabPosition;

    PageStateLayout stateLayout;
    ImageView btnBack;

    ImageView ivLogo;

    TextView tvOrgName;

    TextView tvNumber;
    TextView tvFocus;

    TabLayout tabLayout;
    ViewPager viewPager;
    OrgPagerAdapter pagerAdapter;

    RelativeLayout rlBg;
    ImageView ivCustomer;

    /**
     * Null until the first successful AuthorOrgEvent; the BusiEvent handler checks for null, while
     * the click handlers and FocusCallback read it directly.
     */
    OrgInfo orgInfo;
    /**
     * Counts drawn as tab labels by updateTabs: newsCount on tab 1, servCount on tab 2, drCount on
     * tab 3 and any later tab.
     */
    int newsCount = 0;
    int drCount = 0;
    int servCount = 0;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_home);
        presenter = new DoctorDynamicPresenter();
        // Registered before the first load is requested, so the result event cannot be posted
        // before this subscriber exists; balanced by the unregister in onDestroy.
        EventBus.getDefault().register(this);
        parseIntent(getIntent());
        bindViews();
        // reload calls stateLayout, so it must run after bindViews.
        reload();
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new extras; the org is then reloaded for
        // the new id.
        setIntent(intent);
        parseIntent(intent);
        reload();
    }

    @Override public void onResume() {
        super.onResume();
        // Counts are refetched on every resume, so tab labels refresh after returning from another
        // screen; the reply lands in onEvent(OrgDataEvent).
        presenter.loadOrgDataCount(orgId);
    }

    public void parseIntent(Intent intent) {
        orgId = intent.getLongExtra("orgId", 0);
        tabPosition = intent.getIntExtra("tabPosition", 0);
    }

    public void reload() {
        // The loading state stays until onEvent(AuthorOrgEvent) switches to content or error.
        stateLayout.showLoading();
        presenter.loadAuthorOrg(orgId);
    }

    private void bindViews() {
        stateLayout = (PageStateLayout) findViewById(R.id.mLayout);
        // Taps on both the empty and the error state retry through reload.
        stateLayout.setEmptyClickListener(clickListener);
        stateLayout.setErrorClickListener(clickListener);
        // Right after lookup, the back button's top margin is set to the status bar height,
        // pushing it below the status bar.
        btnBack = (ImageView) findViewById(R.id.btn_back);
        ((RelativeLayout.LayoutParams) btnBack.getLayoutParams()).topMargin =
                StatusBarUtil.getStatusBarHeight(this);
        ivLogo = (ImageView) findViewById(R.id.iv_logo);
        tvOrgName = (TextView) findViewById(R.id.tv_org_name);
        tvNumber = (TextView) findViewById(R.id.tv_number);
        tvFocus = (TextView) findViewById(R.id.tv_focus);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        rlBg = (RelativeLayout) findViewById(R.id.rl_bg);
        ivCustomer = (ImageView) findViewById(R.id.iv_customer);
        btnBack.setOnClickListener(this);
        tvFocus.setOnClickListener(this);
        ivCustomer.setOnClickListener(this);
        ivLogo.setOnClickListener(this);
        tvOrgName.setOnClickListener(this);
    }

    /**
     * Creates a fresh adapter from the current orgInfo each time, so a reload rebuilds every page;
     * setupWithViewPager recreates the tabs, which is why updateTabs must follow it.
     */
    public void setupViewPager() {
        pagerAdapter = new OrgPagerAdapter(getSupportFragmentManager(), orgInfo);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(tabPosition);
    }

    /**
     * Replaces tab titles with icons: tab 0 gets a selector drawable and every other tab gets its
     * count drawn as text. It returns early while no adapter exists, so counts that arrive before
     * the org record are only stored, then drawn when renderOrgInfo calls this.
     */
    public void updateTabs() {
        if (pagerAdapter == null) {
            return;
        }
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (i == 0) {
                tab.setIcon(AppCompatResources.getDrawable(this, R.drawable.tab_home_selector));
            } else {
                String text = "";
                // Example: with newsCount 5, servCount 2 and drCount 8, tabs 1, 2 and 3 show "5",
                // "2" and "8".
                if (i == 1) {
                    text = String.valueOf(newsCount);
                } else if (i == 2) {
                    text = String.valueOf(servCount);
                }else{
                    text = String.valueOf(drCount);
                }
                TextDrawable textDrawable = new TextDrawable(this);
                textDrawable.setText(text);
                textDrawable.setTextColor(ContextCompat.getColor(this, R.color.black));

                TextDrawable drawableSelected = new TextDrawable(this);
                drawableSelected.setText(text);
                drawableSelected.setTextColor(ContextCompat.getColor(this, R.color.white));
                // A StateListDrawable uses the first state set that matches, and the empty set
                // matches any state, so the selected (white) entry must be added before the
                // default (black) one or it would never show.
                StateListDrawable stateDrawable = new StateListDrawable();
                stateDrawable.addState(new int[] {android.R.attr.state_selected}, drawableSelected);
                stateDrawable.addState(new int[] {}, textDrawable);
                tab.setIcon(stateDrawable);
            }
        }
        // Clears the bottom margin of every ImageView found recursively inside the tab layout.
        resetImageMargins(tabLayout, 0);
    }

    /**
     * Runs only after orgInfo has been set by a successful AuthorOrgEvent.
     */
    private void renderOrgInfo() {
        setupViewPager();
        updateTabs();
        ImageLoaderFactory.getInstance().displayImageResized(this, ivLogo, Uri.parse(orgInfo.getPhotoUrl()),
                true, R.drawable.ic_org_logo, R.drawable.ic_org_logo);
        tvOrgName.setText(orgInfo.orgNames);

        // The header background loads asynchronously; the callback sets whatever drawable it
        // delivers as rlBg's background.
        ImageLoaderFactory.getInstance().loadResource(this, Uri.parse(orgInfo.getOrgPubUrl()),
                R.drawable.ic_org_bg, R.drawable.ic_org_bg, new DrawableCallback() {
                    @Override public void onDrawableLoaded(Drawable drawable) {
                        rlBg.setBackgroundDrawable(drawable);
                    }
                });
        // The header height is set from LayoutSizes.getGridItemWidth(0).
        rlBg.getLayoutParams().height = LayoutSizes.getGridItemWidth(0);
        refreshFansAndFocus();
    }

    /**
     * Renders the fan count and the follow button from orgInfo; it is called again after every
     * follow change.
     */
    public void refreshFansAndFocus() {
        // Counts of 10000 or more are shown in units of 10000 with one decimal and a "w": 12345
        // becomes 1.2345 and prints "1.2w人", and 10000 prints "1.0w人", while 9999 prints "9999人".
        if (orgInfo.numFans >= 10000) {
            float tvValue = (float) orgInfo.numFans / 10000;
            tvNumber.setText(formatFansCount(tvValue) + "w人");
        } else {
            tvNumber.setText(orgInfo.numFans + "人");
        }

        // isFav 1 means followed, and the button reads has_focus with no icon; any other value
        // shows to_focus with the ic_focus_org icon on the left.
        if (orgInfo.isFav == 1) {
            tvFocus.setText(R.string.has_focus);
            tvFocus.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            tvFocus.setText(R.string.to_focus);
            tvFocus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_focus_org, 0, 0, 0);
        }
    }

    /**
     * The "0.0" pattern keeps exactly one decimal digit and at least one integer digit, rounding
     * half-even by default.
     */
    public String formatFansCount(float count) {
        DecimalFormat df = new DecimalFormat("0.0");
        String strValue = df.format(count);
        return strValue;
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.iv_customer:
                // Opens a one-to-one (C2C) chat with the org's imAccount, passing the whole org
                // record along.
                ChatActivity.startWithOrgInfo(this, orgInfo.imAccount, TIMConversationType.C2C,
                        orgInfo);
                break;
            case R.id.tv_org_name:
            case R.id.iv_logo: {
                Bundle bundle = new Bundle();
                // The publisher page receives the whole org record, plus its follow flag widened
                // to long under "status".
                bundle.putParcelable("publisher", orgInfo);
                bundle.putLong("status", orgInfo.isFav);
                ActivityLauncher.startCommonPageWithBundle(this, PublisherFragment.class.getName(),
                        bundle);
            }
            break;
            case R.id.tv_focus:
                // Unfollowing asks for confirmation first. Following is submitted at once with
                // last argument 1 and a FocusCallback(1), which applies the result on success.
                if (orgInfo.isFav == 1) {
                    showUnfollowDialog();
                } else {
                    new NewsTabPresenter(new FocusCallback(1)).submitBusiOp(1014102L,
                            1000100103L, orgInfo.orgId, 1L);
                }
                break;
        }
    }

    /**
     * The right button submits the same operation with last argument 0 and a FocusCallback(0); the
     * left button only dismisses. The dialog is shown before its texts and buttons are set.
     */
    private void showUnfollowDialog() {
        final CustomDialog dialog = new CustomDialog(this);
        dialog.show();
        dialog.setTexts("确认取消关注" + orgInfo.getPublishName() + "?", null);
        dialog.setLeftButton(getString(R.string.consider),
                ContextCompat.getColor(this, R.color.colorPrimary), new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.setRightButton(getString(R.string.confirm),
                ContextCompat.getColor(this, R.color.colorPrimary), new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        dialog.dismiss();
                        new NewsTabPresenter(new FocusCallback(0)).submitBusiOp(1014102L,
                                1000100103L, orgInfo.orgId, 0L);
                    }
                });
    }

    /**
     * Walks the view tree depth first; the cast requires each ImageView's layout params to be
     * MarginLayoutParams.
     */
    private void resetImageMargins(ViewGroup parent, int padding) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);

            if (child instanceof ViewGroup) {
                resetImageMargins((ViewGroup) child, padding);
            } else if (child instanceof ImageView) {
                ViewGroup.MarginLayoutParams layoutParams =
                        (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                layoutParams.bottomMargin = 0;
                child.requestLayout();
            }
        }
    }

    /**
     * Initialised at construction, before onCreate runs, so bindViews can hand it to stateLayout.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            reload();
        }
    };

    /**
     * Applies a follow change locally once the server accepts it, without refetching the org.
     */
    private class FocusCallback implements EventCallback {

        /**
         * Target state, 1 to follow and 0 to unfollow; it is stored into isFav on success.
         */
        public long followState; // 1关注

        public FocusCallback(long followState) {
            this.followState = followState;
        }

        /**
         * Example: numFans 9999 with followState 1 becomes 10000, and the header then shows
         * "1.0w人".
         */
        @Override public void onSuccess(BaseEvent baseEvent) {
            orgInfo.isFav = followState;
            if (followState == 0) {
                ToastUtil.show(ISATApplication.getInstance(), R.string.cancel_focus_success);
                orgInfo.numFans--;
            } else if (followState == 1) {
                ToastUtil.show(ISATApplication.getInstance(), R.string.focus_success);
                orgInfo.numFans++;
            }
            refreshFansAndFocus();
        }

        /**
         * On failure orgInfo is left unchanged and only an error toast appears.
         */
        @Override public void onFailure(BaseEvent baseEvent) {
            ToastUtil.show(ISATApplication.getInstance(),
                    ActivityLauncher.getErrorMessage(ISATApplication.getInstance(), baseEvent));
        }
    }

    /**
     * Page 2 is the tab whose label shows servCount; storing the position also makes a later
     * setupViewPager open on it.
     */
    public void selectServiceTab() {
        this.tabPosition = 2;
        viewPager.setCurrentItem(tabPosition);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(OrgDataEvent event) {
        // Events posted for other presenter instances are ignored.
        if (event.presenter != presenter) {
            return;
        }
        // Only type 1000 is handled; updateTabs does nothing until the pager exists, but the
        // stored counts are used once it does.
        switch (event.eventType) {
            case 1000:
                drCount = event.numNews;
                newsCount = event.numDr;
                servCount = event.numServ;
                updateTabs();
                break;
        }
    }

    @Subscribe
    public void onEvent(AuthorOrgEvent event) {
        if (event.presenter != presenter) {
            return;
        }
        switch (event.eventType) {
            // Type 1000 delivers the org record and triggers the full render; 1001 shows the error
            // text, and a tap on the error state calls reload.
            case 1000:
                stateLayout.showContent();
                orgInfo = event.orgObj;
                renderOrgInfo();
                break;
            case 1001:
                String errorMsg = ActivityLauncher.getErrorMessage(ISATApplication.getInstance(),
                        event);
                stateLayout.showError(errorMsg);
                break;
        }
    }

    @Subscribe
    public void onEvent(BusiEvent event) {
        // Not filtered by presenter: any follow-status event is applied when its publisher id
        // equals this org's id and the org has loaded.
        if (event.publisher == null || orgInfo == null
                || orgInfo.orgId != event.publisher.getPublishId()) {
            return;
        }
        // A currentStatus of 1 increments numFans, and any other value decrements it.
        orgInfo.isFav = event.currentStatus;
        if (event.currentStatus == 1) {
            orgInfo.numFans++;
        } else {
            orgInfo.numFans--;
        }
        refreshFansAndFocus();
    }
}
