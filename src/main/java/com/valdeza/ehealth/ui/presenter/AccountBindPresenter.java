/*
 * Validates input for and sends three kinds of account requests: verifying an SMS code, changing
 * the bound phone and binding a phone card. It also updates the account of the locally stored
 * user. checkVerifyCode and changePhone share the same checks: a phone that fails PhoneUtil's
 * mobile test, an empty code or a missing code key shows a toast and returns false without sending
 * a request. Each request goes through the inherited API client with this presenter as receiver,
 * and its Subscription is added to the inherited subscriptions collection. Replies arrive as the
 * named event classes.
 */
package com.valdeza.ehealth.ui.presenter;

import android.text.TextUtils;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.CodeCheckEvent;
import com.valdeza.ehealth.event.PhoneCardBindEvent;
import com.valdeza.ehealth.event.PhoneChangeEvent;
import com.valdeza.ehealth.model.entity.user.Contact;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.model.param.CodeCheckRequest;
import com.valdeza.ehealth.model.param.PhoneCardBindRequest;
import com.valdeza.ehealth.model.service.AccountService;
import com.valdeza.ehealth.util.PhoneUtil;
import com.valdeza.ehealth.util.PrefsUtils;
import com.valdeza.lib.util.ToastUtil;

import java.util.List;

import rx.Subscription;

public class AccountBindPresenter extends BaseUserPresenter {


    /**
     * Returns true once the check request is sent, and false when a toast has already explained
     * the rejected input. The phone is only checked for format and is not put into the request.
     */
    public boolean checkVerifyCode(String phone, String code, String key) {

        if (!PhoneUtil.isMobileNumber(phone)) {
            ToastUtil.showToast(ISATApplication.getInstance(), R.string.input_right_phone_tip);
            return false;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showToast(ISATApplication.getInstance(), R.string.input_right_code_tip);
            return false;
        }
        // A null or empty key falls back to the value saved under "codeKey" in preferences, so
        // callers may omit the key and use the stored one instead.
        if (TextUtils.isEmpty(key)) {
            key = PrefsUtils.getStringPref(ISATApplication.getInstance(), "codeKey");
        }
        if (TextUtils.isEmpty(key)) {
            ToastUtil.showToast(ISATApplication.getInstance(), R.string.get_code_first);
            return false;
        }

        CodeCheckRequest codeCheckRequest = new CodeCheckRequest();
        codeCheckRequest.code = code;
        codeCheckRequest.key = key;

        Subscription subscription = getApiClient().send("verifyCodeCheck.mo", codeCheckRequest, CodeCheckEvent.class, this);
        subscriptions.add(subscription);

        return true;
    }

    /**
     * Same checks and key fallback as checkVerifyCode, but the request also carries the phone,
     * goes to the phone-change path and replies with PhoneChangeEvent.
     */
    public boolean changePhone(String phone, String code, String key) {

        if (!PhoneUtil.isMobileNumber(phone)) {
            ToastUtil.showToast(ISATApplication.getInstance(), R.string.input_right_phone_tip);
            return false;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showToast(ISATApplication.getInstance(), R.string.input_right_code_tip);
            return false;
        }
        if (TextUtils.isEmpty(key)) {
            key = PrefsUtils.getStringPref(ISATApplication.getInstance(), "codeKey");
        }
        if (TextUtils.isEmpty(key)) {
            ToastUtil.showToast(ISATApplication.getInstance(), R.string.get_code_first);
            return false;
        }

        CodeCheckRequest codeCheckRequest = new CodeCheckRequest();
        codeCheckRequest.code = code;
        codeCheckRequest.key = key;
        codeCheckRequest.phone = phone;

        Subscription subscription = getApiClient().send("userPhoneChange.mo", codeCheckRequest, PhoneChangeEvent.class, this);
        subscriptions.add(subscription);

        return true;
    }

    /**
     * Only the first contact in userAccountList with accountType 1010102 is changed. Its account
     * and the top-level userInfo.account both get the new value before the user is saved. With no
     * user, an empty or null list, or no such contact, nothing is saved.
     */
    public void updateAccount(String account) {
        UserInfo userInfo = ISATApplication.getUserInfo();
        if (userInfo != null) {
            List<Contact> userAccountList = userInfo.userAccountList;
            if (userAccountList != null && userAccountList.size() > 0) {
                Contact contact = null;
                for (Contact c : userAccountList) {
                    if (c.accountType == 1010102) {
                        contact = c;
                        break;
                    }
                }

                if (contact != null) {
                    contact.account = account;
                    userInfo.account = account;

                    new AccountService().saveUser(userInfo);
                }
            }
        }
    }

    /**
     * 绑定手机卡
     *
     * @param mobile
     * @param code
     * @param key
     */
    public void bindPhoneCard(String idcCode, String mobile, String code, String key, long familyId) {
        // Nothing is validated here; the request is built from the arguments exactly as given.
        PhoneCardBindRequest phoneCardBindRequest = new PhoneCardBindRequest();
        phoneCardBindRequest.familyId = familyId;
        // A familyId of 0 puts the ID into idcCode and uses userAuthByMobile.mo. Any other value,
        // for example 42, puts it into idCard and uses dataAuth.mo. familyId itself is sent in
        // both cases.
        if (familyId == 0) {
            phoneCardBindRequest.idcCode = idcCode;
        } else {
            phoneCardBindRequest.idCard = idcCode;
        }
        phoneCardBindRequest.code = code;
        phoneCardBindRequest.mobile = mobile;
        phoneCardBindRequest.key = key;

        String path = familyId == 0 ? "userAuthByMobile.mo" : "dataAuth.mo";

        Subscription subscription = getApiClient().send(path, phoneCardBindRequest, PhoneCardBindEvent.class, this);
        subscriptions.add(subscription);
    }
}
