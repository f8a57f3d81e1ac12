/*
 * Shows one user's pages in a swipeable tab strip, filled once that user's relation data arrives.
 * onCreate registers on the default EventBus, sets up the toolbar and asks RelationPresenter to
 * load the relation for the intent's userId. The answer comes back as an ImRelationEvent in
 * onEvent, which either titles the screen and builds the pager or shows an error and closes. The
 * toolbar's commit item opens the IM settings page for the same user.
 */
package com.valdeza.ehealth.ui.activity.tim;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.ImRelationEvent;
import com.valdeza.ehealth.ui.activity.BaseActivity;
import com.valdeza.ehealth.ui.adapter.RecordPagerAdapter;
import com.valdeza.ehealth.ui.contact.ImSettingFragment;
import com.valdeza.ehealth.ui.presenter.RelationPresenter;
import com.valdeza.ehealth.ui.widget.viewpaper.PagerSlidingTabStrip;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.lib.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChatTabActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {

    PagerSlidingTabStrip tabStrip;
    ViewPager viewPager;
    RecordPagerAdapter pagerAdapter;
    TextView titleView;
    Toolbar toolbar;

    long userId;
    RelationPresenter presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tabs);
        // Registration comes before loadData so the reply event cannot arrive while this activity
        // is unsubscribed; onDestroy undoes it.
        EventBus.getDefault().register(this);
        // A missing "userId" extra yields 0, which is still passed on to the presenter.
        userId = getIntent().getLongExtra("userId", 0);
        presenter = new RelationPresenter();
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void loadData(){
        showLoading();
        presenter.loadUserRelation(userId);
    }

    private void initViews(){
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        titleView = (TextView) findViewById(R.id.tv_center_title);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_blue);
        toolbar.setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.inflateMenu(R.menu.menu_userinfo);
        toolbar.setOnMenuItemClickListener(this);
    }

    @Subscribe
    public void onEvent(ImRelationEvent event){
        // Every subscriber receives every ImRelationEvent, so events from any other
        // RelationPresenter instance are ignored here.
        if(event.presenter != presenter){
            return ;
        }
        dismissLoading();
        switch (event.eventType) {
            case 1000:
                titleView.setText(event.userInfo.getName());
                // Event type 1000 carries userInfo and relId; a new adapter is built from them,
                // replacing any earlier one.
                pagerAdapter = new RecordPagerAdapter(getSupportFragmentManager(), event.userInfo, event.relId);
                viewPager.setAdapter(pagerAdapter);
                // Opens on the page at index 1, and the pager keeps up to three pages on each side
                // of the current one.
                viewPager.setCurrentItem(1);
                viewPager.setOffscreenPageLimit(3);
                tabStrip.setViewPager(viewPager);
                break;

            case 1001:
                // Event type 1001 is turned into a message, shown as a toast, and the screen
                // closes because there is nothing to display.
                String error = ActivityLauncher.getErrorMessage(ChatTabActivity.this, event);
                ToastUtil.show(ChatTabActivity.this, error);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_commit:
                Bundle bundle = new Bundle();
                bundle.putString("identify", String.valueOf(userId));
                // The user id goes to the settings page as a decimal string under "identify".
                ActivityLauncher.startCommonPageWithBundle(ChatTabActivity.this, ImSettingFragment.class.getName(), bundle);
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        // Returning false reports the click as not consumed, whichever branch ran.
        return false;
    }
}
