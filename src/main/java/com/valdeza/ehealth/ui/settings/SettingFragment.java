/*
 * Shows the settings screen with the version name and rows for feedback, about, password, phone
 * binding, update check and logout. initViews reads the current user from ISATApplication, and a
 * pwdStatus of 0 relabels the password row as set password. onClick applies the same check to
 * choose between SetPasswordFragment and ChangePhoneFragment. The version row asks
 * AppUpdatePresenter for an update check; its CheckVerEvent reply shows either an update dialog or
 * a no-update toast. Logout calls UserPresenter.logout and then opens the main page.
 */
package com.valdeza.ehealth.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.CheckVerEvent;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.ui.fragment.BaseFragment;
import com.valdeza.ehealth.ui.doctor.ChangePhoneFragment;
import com.valdeza.ehealth.ui.doctor.PhoneBindFragment;
import com.valdeza.ehealth.ui.doctor.SetPasswordFragment;
import com.valdeza.ehealth.ui.presenter.AppUpdatePresenter;
import com.valdeza.ehealth.ui.presenter.BasePresenter;
import com.valdeza.ehealth.ui.presenter.UserPresenter;
import com.valdeza.ehealth.ui.widget.UserInfoItem;
import com.valdeza.ehealth.util.ActivityLauncher;
import com.valdeza.ehealth.util.SystemUtil;
import com.valdeza.lib.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;

/**
 * 设置
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Read once in initViews. It may be null, and both places that use it check for that.
     */
    UserInfo user;
    @ViewInject(R.id.tv_version_name)
    TextView versionText;
    @ViewInject(R.id.item_update_pwd)
    UserInfoItem updatePwdItem;
    /**
     * Unlike the annotated fields, these are looked up by id in initViews.
     */
    UserInfoItem bindPhoneItem;
    View accountLayout;
    UserInfoItem feedbackItem;
    UserInfoItem aboutItem;
    @ViewInject(R.id.ll_version)
    FrameLayout versionLayout;
    @ViewInject(R.id.tv_logout)
    TextView logoutButton;

    @Override
    public BasePresenter createPresenter() {
        return createSettingPresenter();
    }

    @Override
    public String getTitle() {
        return getString(R.string.setting);
    }

    public AppUpdatePresenter createSettingPresenter() {
        return new AppUpdatePresenter();
    }

    @Override
    public void initViews() {
        // Called first because versionText, updatePwdItem, versionLayout and logoutButton are
        // injected fields used below.
        super.initViews();
        user = ISATApplication.getUserInfo();
        feedbackItem = (UserInfoItem) rootView.findViewById(R.id.sil_feedback);
        feedbackItem.setOnClickListener(this);
        bindPhoneItem = (UserInfoItem) rootView.findViewById(R.id.bind_phone_item);
        accountLayout = rootView.findViewById(R.id.lin_account);
        aboutItem = (UserInfoItem) rootView.findViewById(R.id.sil_about);
        aboutItem.setOnClickListener(this);
        versionText.setText(getString(R.string.version_name, SystemUtil.getVersionName(getContext())));
        versionLayout.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        updatePwdItem.setOnClickListener(this);
        bindPhoneItem.setOnClickListener(this);
        // With no user, or any pwdStatus other than 0, the row keeps the value from the layout.
        if(user != null && user.pwdStatus == 0){
            updatePwdItem.setValue(getString(R.string.set_password));
        }
    }

    @Subscribe
    public void onEvent(CheckVerEvent event) {
        // Drops events with no presenter and events from any other presenter instance.
        if(event.presenter == null || event.presenter != presenter){
            return;
        }
        switch (event.eventType) {
            case 1000:
                // A null verObj means no newer version was reported, so only a toast appears.
                if (event.verObj != null) {
                    ((AppUpdatePresenter)presenter).showUpdateDialog(event.verObj, getActivity());
                } else {
                    ToastUtil.show(getActivity(), R.string.no_update_version);
                }
                break;
            case 1001:
                showError(event);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // A fresh Bundle is made for every click but filled only by the password and phone
        // branches.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.tv_logout:
                // Logout goes through a new UserPresenter, because this fragment's presenter is an
                // AppUpdatePresenter.
                new UserPresenter().logout();
                ActivityLauncher.openMainPage(getContext());
                break;

            case R.id.ll_version:
                ((AppUpdatePresenter) presenter).checkUpdate();
                break;
            case R.id.sil_feedback:
                ActivityLauncher.startCommonPage(getContext(), FeedbackFragment.class.getName());
                break;
            case R.id.sil_about:
                ActivityLauncher.startCommonPage(getContext(), AboutFragment.class.getName());
                break;

            case R.id.item_update_pwd:
                // Same test as the label in initViews. For example, pwdStatus 0 opens
                // SetPasswordFragment, while 1 or a null user opens ChangePhoneFragment with type
                // 1000100113.
                if(user != null && user.pwdStatus == 0){
                    ActivityLauncher.startCommonPage(getContext(), SetPasswordFragment.class.getName());
                }else{
                    bundle.putLong("type", 1000100113L);
                    ActivityLauncher.startCommonPageWithBundle(getContext(), ChangePhoneFragment.class.getName(), bundle);
                }
                break;
            case R.id.bind_phone_item:
                // Passes the row's currently displayed value as the phone.
                bundle.putString("phone", bindPhoneItem.getValue());
                ActivityLauncher.startCommonPageWithBundle(getContext(), PhoneBindFragment.class.getName(), bundle);
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_setting;
    }

}
