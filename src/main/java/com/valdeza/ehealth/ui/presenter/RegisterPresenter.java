/*
 * Checks the phone, code and code key before sending a registration request. On success it saves
 * the returned user locally and connects to instant messaging. register shows a toast and returns
 * false when any check fails. It returns true once the request is sent, not once registration
 * succeeds.
 */
package com.valdeza.ehealth.ui.presenter;

import android.text.TextUtils;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.RegisterEvent;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.model.param.RegisterRequest;
import com.valdeza.ehealth.util.PhoneUtil;
import com.valdeza.ehealth.util.PrefsUtils;
import com.valdeza.ehealth.util.SystemUtil;
import com.valdeza.lib.util.ToastUtil;

import rx.Subscription;

public class RegisterPresenter extends BaseUserPresenter
{

	public boolean register(String phone, String code, String codeKey)
	{
		if (!PhoneUtil.isValidPhone(phone))
		{
			ToastUtil.showToast(ISATApplication.getInstance(), R.string.input_right_phone_tip);
			return false;
		}

		if (TextUtils.isEmpty(code))
		{
			ToastUtil.showToast(ISATApplication.getInstance(), R.string.input_right_code_tip);
			return false;
		}

		// A missing codeKey falls back to the one kept in preferences under "codeKey";
		// registration stops only if both are empty.
		if (TextUtils.isEmpty(codeKey))
		{
			codeKey = PrefsUtils.getStringPref(ISATApplication.getInstance(), "codeKey");
		}
		if (TextUtils.isEmpty(codeKey))
		{
			ToastUtil.showToast(ISATApplication.getInstance(), R.string.get_code_first);
			return false;
		}

		RegisterRequest request = RegisterRequest.createRegisterReq(codeKey, phone, code, SystemUtil.getVersionName(ISATApplication.getInstance()),
				SystemUtil.getDeviceId(ISATApplication.getInstance()));

		Subscription subscription = getApiClient().send("userRegist.mo", request, RegisterEvent.class, this);
		subscriptions.add(subscription);

		return true;
	}

	@Override
	public void onSuccess(BaseEvent event)
	{
		if (event instanceof RegisterEvent)
		{
			RegisterEvent responseEvent = (RegisterEvent) event;
			// The tid and IM signature arrive beside userObj, so they are copied onto it before
			// saving, and connectIm then uses that signature.
			UserInfo userObj = responseEvent.userObj;
			userObj.tid = responseEvent.tid;
			userObj.imUserSign = responseEvent.imUserSign;
			accountService.saveUser(userObj);
			// 连接IM
			connectIm(userObj.userId, userObj.imUserSign);
		}
		super.onSuccess(event);
	}
}
