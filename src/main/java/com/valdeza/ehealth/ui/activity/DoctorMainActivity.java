/*
 * Main screen for doctors: a four-page ViewPager with a tab indicator, an app update check,
 * EventBus handlers for session, update and unread-badge events, and incoming-call handling
 * through the Tencent call SDK. onCreate registers for events, sets up the call SDK listeners,
 * builds the fragment list and wires the pager, then starts the update check. Page order matters
 * because badge events address tabs by index and the status bar style switches by page position.
 * onResume and the ApiException and IM status handlers send the user to the login page, the
 * re-login main page or the dialog screen.
 */
package com.valdeza.ehealth.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.valdeza.ehealth.ApiException;
import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.CheckVerEvent;
import com.valdeza.ehealth.event.IMStatusEvent;
import com.valdeza.ehealth.event.TabChangeEvent;
import com.valdeza.ehealth.ui.adapter.FragmentPageAdapter;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.contact.ConversationListFragment;
import com.valdeza.ehealth.ui.doctor.DoctorMineFragment;
import com.valdeza.ehealth.ui.home.HomeDoctorFragment;
import com.valdeza.ehealth.ui.presenter.AppUpdatePresenter;
import com.valdeza.ehealth.ui.widget.alphatabs.AlphaTabsIndicator;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.StatusBarUtil;
import com.tencent.callsdk.ILVCallConfig;
import com.tencent.callsdk.ILVCallManager;
import com.tencent.callsdk.ILVCallNotification;
import com.tencent.callsdk.ILVCallNotificationListener;
import com.tencent.callsdk.ILVIncomingListener;
import com.tencent.callsdk.ILVIncomingNotification;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DoctorMainActivity extends BaseActivity implements ILVCallNotificationListener, ILVIncomingListener {
    AlphaTabsIndicator tabsIndicator;
    AppUpdatePresenter presenter;
    ViewPager viewPager;
    /**
     * List order fixes tab indexes: 0 conversations with groupType 3, 1 doctor home, 2
     * conversations with groupType 2, 3 doctor profile.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Kept so a newer incoming call can dismiss the previous dialog, leaving at most one on
     * screen.
     */
    AlertDialog incomingCallDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_doctor);

        initWindow();
        // Registered before startPresenter so a CheckVerEvent from the update check already has a
        // subscriber.
        EventBus.getDefault().register(this);

        presenter = new AppUpdatePresenter();
        initCallSdk();
        initFragments();
        initViewPager();
        startPresenter();
    }

    private void startPresenter() {
        presenter.checkUpdate();
    }

    private void initCallSdk() {
        // Sends call SDK notifications to this activity with the auto-busy option on, then
        // registers for incoming calls; that incoming listener is removed in onDestroy.
        ILVCallManager.getInstance().init(new ILVCallConfig()
                .setNotificationListener(this)
                .setAutoBusy(true));
        ILVCallManager.getInstance().addIncomingListener(this);
    }

    private void initFragments() {

        Bundle data1 = new Bundle();
        data1.putLong("groupType", 3L);

        Bundle data2 = new Bundle();
        data2.putLong("groupType", 2L);

        fragments.add(BaseFragment.instantiateFragment(ConversationListFragment.class.getName(), data1));
        fragments.add(BaseFragment.instantiateFragment(HomeDoctorFragment.class.getName(), null));
        fragments.add(BaseFragment.instantiateFragment(ConversationListFragment.class.getName(), data2));
        fragments.add(BaseFragment.instantiateFragment(DoctorMineFragment.class.getName(), null));
    }

    private void initViewPager() {
        viewPager = findViewById(R.id.mViewPager);
        FragmentPageAdapter adapter = new FragmentPageAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // The adapter is also registered as a page-change listener, so it hears page changes
        // alongside the style listener below.
        viewPager.addOnPageChangeListener(adapter);

        tabsIndicator = findViewById(R.id.alphaIndicator);
        tabsIndicator.setViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Pages 1 and 3 get dark status bar text and no top padding; pages 0 and 2 get
                // light text and a top padding equal to the status bar height.
                if (position == 1 || position == 3) {
                    setStatusBarStyle(true);
                } else {
                    setStatusBarStyle(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Applies the style for page 0, shown first, because onPageSelected does not fire for the
        // initial page.
        setStatusBarStyle(false);
    }


    public void setStatusBarStyle(boolean darkFont) {
        applyStatusBarStyle(darkFont);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Padding changes only on Lollipop and later; darkFont true lets content start at the
            // top edge, false pushes it below the status bar.
            viewPager.setPadding(0, darkFont ? 0 : StatusBarUtil.getStatusBarHeight(this),0,0);
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing, so this screen stays
        // alive.
        moveTaskToBack(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent() calls see it; a reLogin extra of true
        // replaces this screen with the login page.
        setIntent(intent);
        boolean reLogin = intent.getBooleanExtra("reLogin", false);
        if (reLogin) {
            ActivityLauncher.openLoginPage(this);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A missing user info or a missing expert detail each counts as no session, sending the
        // user to login and closing this screen.
        if (ISATApplication.getUserInfo() == null || ISATApplication.getExpertDetail() == null) {
            ActivityLauncher.openLoginPage(this);
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ApiException event) {
        // Code 900 from any ApiException starts the re-login path; handled on the main thread
        // because it opens an activity.
        if (event.code == 900) {
            forceLogout();
        }
    }

    @Subscribe
    public void onEvent(final CheckVerEvent event) {
        // Only events from this activity's own presenter are handled, compared by reference, so
        // update results requested elsewhere are ignored.
        if (event.presenter == null || event.presenter != presenter) {
            return;
        }
        // eventType 1000 with a non-null version object shows the update dialog; any other result
        // is dropped.
        if (event.eventType == 1000) {
            if (null != event.verObj) {
                presenter.showUpdateDialog(event.verObj, this);
            }
        }
    }

    @Subscribe
    public void onEvent(IMStatusEvent event) {
        // Every IM status event opens the dialog screen, whatever the event holds.
        ActivityLauncher.openDialog(this);
    }

    @Subscribe
    public void onEvent(TabChangeEvent event) {
        // Type 1024 carries an unread count in tabId; groupType 2 targets tab 2 and any other
        // groupType targets tab 0, matching the conversation fragments' order. Example: groupType
        // 2 with tabId 5 shows the badge on tab 2, and tabId 0 hides it.
        if (event.type == 1024) {
            long unRed = event.tabId;
            int tabIndex = 0;
            long groupType = event.groupType;
            if (groupType == 2L) {
                tabIndex = 2;
            }
            if (fragments.size() > 1) {
                if (unRed > 0) {
                    tabsIndicator.getTab(tabIndex).showBadge();
                } else {
                    tabsIndicator.getTab(tabIndex).hideBadge();
                }
            }
        }
    }

    /**
     * Opens the main page with its re-login flag set to true.
     */
    public void forceLogout() {
        ActivityLauncher.openMainPageRelogin(this, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        ILVCallManager.getInstance().removeIncomingListener(this);
    }

    @Override
    public void onRecvNotification(int i, ILVCallNotification iLVCallNotification) {

    }

    @Override
    public void onNewIncomingCall(final int callId, final int callType, final ILVIncomingNotification notification) {
        if (incomingCallDialog != null) {
            incomingCallDialog.dismiss();
        }
        incomingCallDialog = new AlertDialog.Builder(this).setTitle("" + notification.getSender() + "")
                .setMessage(notification.getNotifDesc())
                .setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The notification's sponsor id is passed as the host, together with the
                        // call id and call type.
                        startCallActivity(callId, notification.getSponsorId(), callType);
                    }
                })
                .setNegativeButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Rejects by call id and logs the SDK's result code next to the id.
                        int result = ILVCallManager.getInstance().rejectCall(callId);
                        Log.e(getClass().getSimpleName(), result + "/" + callId);
                    }
                })
                .create();
        // Outside taps cannot close it, so the user must accept or reject.
        incomingCallDialog.setCanceledOnTouchOutside(false);
        incomingCallDialog.show();
    }

    private void startCallActivity(int callId, String hostId, int callType) {
        Intent intent = new Intent();
        intent.setClass(this, CallActivity.class);
        intent.putExtra("HostId", hostId);
        intent.putExtra("CallId", callId);
        intent.putExtra("CallType", callType);
        startActivity(intent);
    }
}
