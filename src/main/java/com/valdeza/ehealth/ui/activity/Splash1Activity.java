/*
 * A startup screen that runs in full screen and then opens either the login page or the main page.
 * After the permission requests, a granted phone-state permission starts an automatic login from
 * the saved user. The LoginEvent result of that login leads to navigateNext, and a refusal or a
 * missing saved user goes there directly. navigateNext waits a delay, opens the main page if login
 * succeeded and the login page otherwise, and then finishes.
 */
package com.valdeza.ehealth.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.LoginEvent;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.model.service.AccountService;
import com.valdeza.ehealth.ui.presenter.LoginPresenter;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.PermissionUtil;
import com.valdeza.lib.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.util.LogUtil;

public class Splash1Activity extends BaseActivity {

    /**
     * Minimum display time in milliseconds (2000).
     */
    private static int SPLASH_DELAY_MS = 2 * 1000;

    long startTime;
    UserInfo userInfo;
    LoginPresenter loginPresenter;
    /**
     * Set only by a successful LoginEvent; read when the delayed navigation runs.
     */
    boolean loginSucceeded = false;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSystemUi();
        // Registration happens before the possible early finish, so the unregister in onDestroy
        // always has a matching register.
        EventBus.getDefault().register(this);
        loginPresenter = new LoginPresenter();

        // When launched with FLAG_ACTIVITY_BROUGHT_TO_FRONT, this instance finishes at once
        // without a layout or a login.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_splash);
        requestPermissions();
    }

    public void requestPermissions() {

        // Storage is requested without a callback; only the phone-state result decides the next
        // step.
        PermissionUtil.requestStoragePermission(Splash1Activity.this);
        PermissionUtil.requestPhoneStatePermission(Splash1Activity.this, new PermissionUtil.ResultCallback() {
            @Override public void onResult(boolean ok) {
                LogUtil.i("granted:"+ok);
                if (ok) {
                    autoLogin();
                }else{
                    navigateNext();
                }
            }
        });
    }

    public void hideSystemUi() {
        int flag;
        // KitKat and later get immersive mode; older versions fall back to low-profile.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                    View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                    View.SYSTEM_UI_FLAG_IMMERSIVE;
        } else {
            flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        // Any exception from setting the flags is swallowed, leaving the default system UI.
        try {
            getWindow().getDecorView().setSystemUiVisibility(flag);
        } catch (Exception ex) {
        }
    }


    @Subscribe
    public void onEvent(LoginEvent event) {
        // Not filtered by presenter: any LoginEvent of type 1000 or 1001 posted while registered
        // triggers navigation. A failure still navigates, and with loginSucceeded false it lands
        // on the login page.
        switch (event.eventType) {
            case 1000:
                loginSucceeded = true;
                navigateNext();
                break;
            case 1001:
                String errorMsg = ActivityLauncher.getErrorMessage(this, event);
                ToastUtil.show(ISATApplication.getInstance(), errorMsg);
                navigateNext();
                break;
        }
    }

    private void autoLogin() {
        AccountService accountService = new AccountService();
        userInfo = accountService.loadUser();
        if (userInfo != null) {
            // With an empty password or account, the login sends the user id as a string;
            // otherwise it sends the account and password.
            if (TextUtils.isEmpty(userInfo.pwd) || TextUtils.isEmpty(userInfo.account)) {
                String imAccount = String.valueOf(userInfo.userId);
                loginPresenter.autoLogin(imAccount);
            } else {
                loginPresenter.loginWithPassword(userInfo.account, userInfo.pwd);
            }
        } else {
            navigateNext();
        }
    }

    public void navigateNext() {
        long delay = 0;
        // With startTime 0 the delay is the full 2000 ms. Otherwise it equals the elapsed time
        // when that is below 2000 (500 ms elapsed gives a 500 ms delay), and 0 at 2000 or more.
        if (startTime == 0) {
            delay = SPLASH_DELAY_MS;
        } else {
            delay = System.currentTimeMillis() - startTime;
            if (delay < SPLASH_DELAY_MS) {
                delay = delay;
            } else {
                delay = 0;
            }
        }
        // The Handler binds to the looper of the thread that calls navigateNext, so the navigation
        // runs there after the delay.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                if (!loginSucceeded) {
                    ActivityLauncher.openLoginPage(Splash1Activity.this);
                } else {
                    ActivityLauncher.openMainPage(Splash1Activity.this);
                }
                finish();
            }
        }, delay);
    }


    @Override protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
