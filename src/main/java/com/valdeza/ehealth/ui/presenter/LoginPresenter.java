/*
 * Logs a user in by password, by verification code or automatically with a device-derived value.
 * Each path builds a LoginRequest and passes it to loginWithRequest, which hands the request
 * observable and the remembered account and password to loginHelper. On a LoginEvent it signs into
 * IM when a signature came back, then requests the wallet. On a WalletEvent it stores the special
 * fund in the application. Both events are then posted on EventBus by BasePresenter.
 */
package com.valdeza.ehealth.ui.presenter;

import android.text.TextUtils;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.LoginEvent;
import com.valdeza.ehealth.event.WalletEvent;
import com.valdeza.ehealth.model.entity.order.Fund;
import com.valdeza.ehealth.model.entity.order.Wallet;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.model.param.LoginRequest;
import com.valdeza.ehealth.model.param.PayInfoRequest;
import com.valdeza.ehealth.util.OrderUtil;
import com.valdeza.ehealth.util.PhoneUtil;
import com.valdeza.ehealth.util.PrefsUtils;
import com.valdeza.ehealth.util.SystemUtil;
import com.valdeza.lib.toast.ToastUtil;
import com.valdeza.lib.digest.DigestUtil;

import java.util.List;

import rx.Observable;
import rx.Subscription;

public class LoginPresenter extends BaseUserPresenter {

    /**
     * Set only by password logins (identify 1); code and auto logins pass whatever an earlier
     * password login left, or null.
     */
    private String account;
    private String password;

    private void doLogin(String phone, String code, String codeKey, int identify) {

        String appVer = SystemUtil.getVersionName(ISATApplication.getInstance());
        String imei = SystemUtil.getDeviceId(ISATApplication.getInstance());
        // From the callers in this file, identify is 1 for password, 2 for code and 3 for auto
        // login.
        if (identify == 1) {
            password = code;
            account = phone;
        }
        LoginRequest param = LoginRequest.createLoginRequest(phone, code, codeKey, appVer, imei, identify);
        loginWithRequest(param);
    }

    @Override
    public void onSuccess(BaseEvent event) {

        if (event instanceof LoginEvent) {
            LoginEvent loginEvent = (LoginEvent) event;
            UserInfo user = loginEvent.userObj;
            String imUserSign = loginEvent.imUserSign;
            if (!TextUtils.isEmpty(imUserSign)) {

                // IM sign-in is skipped when the signature is empty, but the wallet is still
                // requested.
                loginIm(user.userId, imUserSign);
            }
            PayInfoRequest param = new PayInfoRequest();
            // The wallet request is chained after login; its WalletEvent returns to this same
            // onSuccess.
            Subscription subscription = getApiClient().sendAlt("userAccount.mo", param, WalletEvent.class, this, true);
            subscriptions.add(subscription);
        } else if (event instanceof WalletEvent) {
            WalletEvent walletEvent = (WalletEvent) event;
            Wallet account = walletEvent.account;
            // With no wallet in the reply, the stored fund is left unchanged.
            if (account != null) {
                List<Fund> funds = account.funds;
                Fund special = selectDefaultFund(funds);
                ISATApplication.getInstance().setFund(special);
            }
        }
        // Runs after the handling above, so subscribers see the events only once IM login and fund
        // state have been started or set.
        super.onSuccess(event);
    }

    private Fund selectDefaultFund(List<Fund> funds) {
        return OrderUtil.findSpecialFund(funds);
    }

    /**
     * 密码登录
     */
    public boolean loginWithPassword(String phone, String pass) {
        // No validation is done here, so this always returns true.
        doLogin(phone, pass, null, 1);
        return true;
    }

    /**
     * 验证码登录
     */
    public boolean loginWithCode(String phone, String code, String codeKey) {
        // Checks run in order of phone, code, then codeKey; each failure shows a toast and returns
        // false before any request is sent.
        if (!PhoneUtil.isPhoneNumber(phone)) {
            ToastUtil.show(ISATApplication.getInstance(), R.string.input_right_phone_tip);
            return false;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(ISATApplication.getInstance(), R.string.input_right_code_tip);
            return false;
        }
        // An empty codeKey falls back to the one saved under the "codeKey" preference; only if
        // that is empty too does the login stop.
        if (TextUtils.isEmpty(codeKey)) {
            codeKey = PrefsUtils.getStringPref(ISATApplication.getInstance(), "codeKey");
        }
        if (TextUtils.isEmpty(codeKey)) {
            ToastUtil.show(ISATApplication.getInstance(), R.string.get_code_first);
            return false;
        }
        doLogin(phone, code, codeKey, 2);
        return true;
    }

    public void loginWithRequest(Object param) {
        Observable observable = getApiClient().fetch("userLogin.mo", param, LoginEvent.class, false);
        // loginHelper turns the observable into the subscription tracked here, so onDestroy can
        // cancel it.
        Subscription subscription = loginHelper.login(account, password, observable, this);
        subscriptions.add(subscription);
    }

    public void autoLogin(String userId) {
        String appVer = SystemUtil.getVersionName(ISATApplication.getInstance());
        String imei = SystemUtil.getDeviceId(ISATApplication.getInstance());
        // The credential is a digest of the userId followed by the device id, so no password is
        // needed; identify 3 marks it as auto login.
        LoginRequest param = LoginRequest.createLoginRequest(userId, DigestUtil.digest(userId + imei), null, appVer, imei, 3);
        loginWithRequest(param);
    }

}
