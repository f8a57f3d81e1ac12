package com.valdeza.ehealth.ui.presenter;

import android.text.TextUtils;

import com.valdeza.ehealth.ApiException;
import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.GroupEvent;
import com.valdeza.ehealth.event.IMLoginEvent;
import com.valdeza.ehealth.event.IMStatusEvent;
import com.valdeza.ehealth.event.MessageEvent;
import com.valdeza.ehealth.event.QREvent;
import com.valdeza.ehealth.event.RefreshEvent;
import com.valdeza.ehealth.event.SendCodeEvent;
import com.valdeza.ehealth.model.param.SendCodeRequest;
import com.valdeza.ehealth.model.param.UserInfoRequest;
import com.valdeza.ehealth.model.service.AccountService;
import com.valdeza.ehealth.util.PhoneUtil;
import com.valdeza.ehealth.util.PrefsUtils;
import com.valdeza.lib.util.ToastUtil;
import com.tencent.TIMManager;
import com.tencent.TIMUserConfig;
import com.tencent.TIMUserStatusListener;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveLoginManager;

import org.greenrobot.eventbus.EventBus;

import rx.Subscription;

/**
 * Account work shared by the login, register, account-bind and user presenters: SMS codes, the
 * Tencent IM / iLive login and the user's QR code. Used on its own by the QR code screen.
 */
public class BaseUserPresenter extends BasePresenter {

    /**
     * Saves and loads the account. loginHelper is the same object under the name the login code
     * uses.
     */
    protected AccountService accountService = new AccountService();
    protected AccountService loginHelper = accountService;

    /**
     * Asks for an SMS code of the given type for phone. Returns false, after a toast, when phone is
     * not a mobile number; true means only that the request went out. The reply is a
     * SendCodeEvent whose key is also saved under the "codeKey" preference.
     */
    public boolean sendCode(String phone, long type) {
        if (!PhoneUtil.isMobileNumber(phone)) {
            ToastUtil.showToast(ISATApplication.getInstance(), R.string.input_right_phone_tip);
            return false;
        }
        SendCodeRequest request = new SendCodeRequest();
        request.phone = phone;
        request.type = type;
        Subscription subscription = getApiClient().send("verifyCodeSend.mo", request, SendCodeEvent.class, this);
        subscriptions.add(subscription);
        return true;
    }

    /**
     * Logs userId into IM and iLive with its user sig. The outcome is posted as an IMLoginEvent
     * (1000 / 1001); being forced offline later is posted as an IMStatusEvent. Received messages,
     * refreshes and group tips go to the MessageEvent, RefreshEvent and GroupEvent observables.
     */
    public void loginIm(long userId, String imUserSign) {
        TIMUserConfig config = new TIMUserConfig().setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                EventBus.getDefault().post(new IMStatusEvent());
            }

            @Override
            public void onUserSigExpired() {
                // A new sig comes with the next account login (LoginEvent.imUserSign).
            }
        }).setRefreshListener(RefreshEvent.getInstance()).setGroupEventListener(GroupEvent.getInstance());
        TIMManager.getInstance().setUserConfig(config);
        TIMManager.getInstance().addMessageListener(MessageEvent.getInstance());
        ILiveLoginManager.getInstance().iLiveLogin(String.valueOf(userId), imUserSign, new ILiveCallBack<Object>() {
            @Override
            public void onSuccess(Object data) {
                IMLoginEvent event = new IMLoginEvent();
                event.eventType = 1000;
                BaseUserPresenter.this.onSuccess(event);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                IMLoginEvent event = new IMLoginEvent();
                event.eventType = 1001;
                event.throwable = new ApiException(errCode, errMsg);
                onFailure(event);
            }
        });
    }

    /**
     * Connects the newly registered account to IM; the same login as loginIm.
     */
    public void connectIm(long userId, String imUserSign) {
        loginIm(userId, imUserSign);
    }

    /**
     * The user's QR code arrives as a QREvent whose img is the Base64 text of the picture.
     */
    public void requestQrCode(long userId) {
        UserInfoRequest request = new UserInfoRequest();
        request.userId = userId;
        Subscription subscription = getApiClient().send("userQrCodeGet.mo", request, QREvent.class, this);
        subscriptions.add(subscription);
    }

    @Override
    public void onSuccess(BaseEvent event) {
        if (event instanceof SendCodeEvent) {
            // Kept so a later register, code login or code check can fall back to it.
            String key = ((SendCodeEvent) event).key;
            if (!TextUtils.isEmpty(key)) {
                PrefsUtils.savePref(ISATApplication.getInstance(), "codeKey", key);
            }
        }
        super.onSuccess(event);
    }
}
