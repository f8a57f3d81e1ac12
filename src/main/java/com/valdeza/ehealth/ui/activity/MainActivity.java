/*
 * Runs the five-tab main screen: it listens for app events on the default EventBus, receives
 * incoming calls, and starts an app update check. onCreate sets up the call manager, then builds
 * the fragment list before the pager, because the adapter is made from that list. It may then ask
 * the user to set a password, and it finishes with the update check, whose result comes back as a
 * CheckVerEvent. Incoming calls show an answer/reject dialog, and answering opens CallActivity.
 * onResume and onNewIntent send the user to the login page when there is no user info or when the
 * intent carries the reLogin flag.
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
import android.view.View;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.CheckVerEvent;
import com.valdeza.ehealth.event.IMStatusEvent;
import com.valdeza.ehealth.event.TabChangeEvent;
import com.valdeza.ehealth.ui.calendar.CalendarFragment;
import com.valdeza.ehealth.ui.contact.ConversationListFragment;
import com.valdeza.ehealth.ui.doctor.MeFragment;
import com.valdeza.ehealth.ui.doctor.SetPasswordFragment;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.home.HomeFragment;
import com.valdeza.ehealth.ui.adapter.FragmentPageAdapter;
import com.valdeza.ehealth.ui.news.PublisherFragment;
import com.valdeza.ehealth.ui.presenter.AppUpdatePresenter;
import com.valdeza.ehealth.ui.widget.alphatabs.AlphaTabsIndicator;
import com.valdeza.ehealth.ui.widget.dialog.Customized2ButtonsWindowDialog;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.PermissionUtil;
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

public class MainActivity extends BaseActivity implements ILVCallNotificationListener, ILVIncomingListener {

    ViewPager viewPager;
    private AlphaTabsIndicator tabsIndicator;
    /**
     * The order is fixed: 0 home, 1 calendar, 2 conversation list, 3 publisher, 4 me.
     * onPageSelected and the TabChangeEvent handler address tabs by these indices.
     */
    private List<Fragment> fragments=new ArrayList<Fragment>();
    AppUpdatePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        PermissionUtil.requestLocationPermission(this);
        // Registration must happen before any event this screen waits for is posted; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        presenter = new AppUpdatePresenter();
        // initFragments must run before initViewPager, since the adapter is built from the
        // fragment list and would otherwise get an empty one.
        initCallManager();
        initFragments();
        initViewPager();
        //pwdStatus为0，未设置密码
        if (ISATApplication.getUserInfo() != null && ISATApplication.getUserInfo().pwdStatus == 0) {
            showNoPwdDialog();
        }
        // The check result is not returned here; it arrives later as a CheckVerEvent handled
        // below.
        startPresenter();
    }

    private void showNoPwdDialog() {
        final Customized2ButtonsWindowDialog dialog = new Customized2ButtonsWindowDialog(this);
        dialog.setMessageRes(R.string.no_pwd_tip);
        dialog.setBlueButton(R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The current user info goes to SetPasswordFragment under the key "userInfo",
                // opened through the common page launcher.
                bundle.putParcelable("userInfo", ISATApplication.getUserInfo());
                ActivityLauncher.startCommonPageWithBundle(MainActivity.this, SetPasswordFragment.class.getName(), bundle);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void startPresenter() {
        presenter.checkUpdate();
    }

    private void initCallManager(){
        ILVCallConfig config = new ILVCallConfig()
                .setNotificationListener(this)
                .setAutoBusy(true);
        // The manager is initialised before the incoming listener is added; onDestroy removes that
        // listener again.
        ILVCallManager.getInstance().init(config);
        ILVCallManager.getInstance().addIncomingListener(this);
    }
    private void initFragments() {
        fragments.add(BaseFragment.instantiateFragment(HomeFragment.class.getName(), null));
        fragments.add(BaseFragment.instantiateFragment(CalendarFragment.class.getName(), null));
        fragments.add(BaseFragment.instantiateFragment(ConversationListFragment.class.getName(), null));
        fragments.add(BaseFragment.instantiateFragment(PublisherFragment.class.getName(), null));
        fragments.add(BaseFragment.instantiateFragment(MeFragment.class.getName(), null));
    }

    private void initViewPager() {
        viewPager = findViewById(R.id.mViewPager);
        final FragmentPageAdapter pagerAdapter = new FragmentPageAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // The adapter itself also listens to page changes, alongside the status-bar listener added
        // below.
        viewPager.addOnPageChangeListener(pagerAdapter);
        // Keeps two pages on each side of the current one alive, so from tab 2 all five tabs stay
        // loaded.
        viewPager.setOffscreenPageLimit(2);

        tabsIndicator = findViewById(R.id.alphaIndicator);
        tabsIndicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Home (0) and me (4) draw under a translucent status bar with no padding. Other
                // tabs get the normal status bar style, and on Lollipop and later a top padding
                // equal to the status bar height, so content does not sit under it. This runs only
                // on a page change, not for the first page shown.
                if(position == 0 || position == 4) {
                    setTranslucentStatus();
                    viewPager.setPadding(0, 0, 0, 0);
                } else {
                    setStatusBarStyle(false);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        viewPager.setPadding(0, StatusBarUtil.getStatusBarHeight(MainActivity.this), 0, 0);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Subscribe
    public void onEvent(TabChangeEvent event) {
        // event.type selects the action: 1024 toggles the unread badge on the conversation tab,
        // 1025 switches to the calendar tab, and any other value opens the publisher tab for
        // event.tabId.
        if(event.type == 1024) {
            //会话红点显示与隐藏
            long tabId = event.tabId;
            // Size guards keep the fixed tab indices from going past the fragment list.
            if(fragments.size() > 2) {
                // A tabId above zero shows the badge; zero or a negative value hides it.
                if (tabId > 0) {
                    tabsIndicator.getTabView(2).showBadge();
                } else {
                    tabsIndicator.getTabView(2).hideBadge();
                }
            }
        } else if(event.type == 1025) {
            tabsIndicator.getTabView(1).performClick();
        } else {
            if(fragments.size() > 3) {
                final BaseFragment parent = (BaseFragment) fragments.get(3);
                // The tabId is handed over as an argument only while the publisher fragment has
                // not built its view yet; once rootView exists, this branch only switches tabs.
                if(parent.rootView == null) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("tabId", event.tabId);
                    parent.setArguments(bundle);
                }
                tabsIndicator.getTabView(3).performClick();
            }
        }
    }

    @Subscribe
    public void onEvent(IMStatusEvent event){
        ActivityLauncher.openDialog(this);
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing, so this screen and its
        // tabs stay alive.
        moveTaskToBack(true);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see this intent rather than the one the activity
        // was created with.
        setIntent(intent);
        final boolean reLogin = intent.getBooleanExtra("reLogin", false);
        final int position = intent.getIntExtra("position", -1);
        // A position of 0 or more selects that tab; a missing extra gives -1 and leaves the
        // current tab.
        if(position > -1) {
            viewPager.setCurrentItem(position);
        }
        if(reLogin) {
            ActivityLauncher.openLoginPage(this);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every return to the foreground, so user info cleared while the app was in
        // the background leads straight to the login page.
        if(ISATApplication.getUserInfo() == null) {
            ActivityLauncher.openLoginPage(this);
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(com.valdeza.ehealth.ApiException e) {
        // Delivered on the main thread. Only code 900 reacts here, restarting the main page with
        // the re-login flag.
        if ( e.code == 900) {
            jumpToLogin();
        }
    }

    @Subscribe
    public void onEvent(CheckVerEvent event) {
        // Every subscriber receives every CheckVerEvent, so this identity check drops results from
        // other presenter instances.
        if(event.presenter == null || event.presenter != presenter) return;
        // Only eventType 1000 with a non-null version object shows the update dialog.
        if(event.eventType == 1000) {
            if(event.verObj != null) {
                presenter.showUpdateDialog(event.verObj, this);
            }
        }
    }

    public void jumpToLogin() {
        ActivityLauncher.openMainPageRelogin(this, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // This pairs with the EventBus registration in onCreate and the listener added in
        // initCallManager.
        ILVCallManager.getInstance().removeIncomingListener(this);
    }

    @Override
    public void onNewIncomingCall(final int callid, final int callType,
                                  final ILVIncomingNotification notification) {
        // A dialog left over from an earlier call is dismissed, so only the newest call is shown.
        if(alertDialog != null){
            alertDialog.dismiss();
        }
        alertDialog  = new AlertDialog.Builder(this)
                .setTitle("您有来自 "+notification.getSender()+" 的电话")
                .setMessage(notification.getNotifDesc())
                .setPositiveButton("接听", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // Answering passes the call id, the sender's sponsor id as host, and the
                        // call type on to CallActivity.
                        startCall(callid,notification.getSponsorId(),callType);
                    }
                })
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // 拒绝
                        int ret = ILVCallManager.getInstance().rejectCall(callid);
                        Log.e(this.getClass().getSimpleName(), "拒绝:"+ret+"/"+callid);
                    }
                })
                .create();
        // Touches outside the dialog do not close it, so the call has to be handled through its
        // buttons.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        return ;
    }

    @Override
    public void onRecvNotification(int notifId, ILVCallNotification notification) {

    }

    /**
     * CallActivity reads these three values under the keys HostId, CallId and CallType.
     */
    private void startCall(int callid,String hostId,int callType){
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, CallActivity.class);
        intent.putExtra("HostId", hostId);
        intent.putExtra("CallId", callid);
        intent.putExtra("CallType", callType);
        startActivity(intent);
    }
    /**
     * Holds the current incoming-call dialog; it stays null until the first call arrives.
     */
    AlertDialog alertDialog;
}
