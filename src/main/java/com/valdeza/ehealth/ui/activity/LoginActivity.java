package com.valdeza.ehealth.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.LoginEvent;
import com.valdeza.ehealth.ui.doctor.LoginFragment;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.lib.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Login page: shows the login fragment named by the "tabName" extra (LoginFragment when none, or
 * PhoneLoginFragment). The fragment sends the login; this page shows the progress and, on the
 * LoginEvent, opens the main screen: DoctorMainActivity for a doctor account (the user has an
 * expertObj), MainActivity otherwise.
 */
public class LoginActivity extends BaseActivity {

    Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        if (savedInstanceState == null) {
            String tabName = getIntent().getStringExtra("tabName");
            if (tabName == null) {
                tabName = LoginFragment.class.getName();
            }
            fragment = BaseFragment.instantiateFragment(tabName, null);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_fragment_container, fragment)
                    .commit();
        } else {
            fragment = getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container);
        }
        EventBus.getDefault().register(this);
    }

    /**
     * The login request of the shown fragment is on its way.
     */
    public void showLoginProgress() {
        showLoading();
    }

    /**
     * Opens the main screen of the logged-in account and closes the login page.
     */
    public void onLoginSuccess() {
        dismissLoading();
        // openMainPage opens DoctorMainActivity for a doctor account, MainActivity otherwise.
        ActivityLauncher.openMainPage(this);
        finish();
    }

    @Subscribe
    public void onEvent(LoginEvent event) {
        // Only the answer to this page's own fragment: another login page may be open below this
        // one (login -> register -> SMS login).
        if (!(fragment instanceof BaseFragment) || event.presenter != ((BaseFragment) fragment).presenter) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                onLoginSuccess();
                break;
            case 1001:
                dismissLoading();
                ToastUtil.show(ISATApplication.getInstance(), ActivityLauncher.getErrorMessage(this, event));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
