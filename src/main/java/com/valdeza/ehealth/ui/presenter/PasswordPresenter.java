/*
 * Sends password reset and password update requests, passing the password through
 * ServiceStatusUtils.computeSignature instead of sending it as entered. It can also read or store
 * the logged-in user's record locally. Both network calls pass this presenter as the callback,
 * with FindPwdEvent or UpdatePwdEvent as the response type.
 */
package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.event.FindPwdEvent;
import com.valdeza.ehealth.event.UpdatePwdEvent;
import com.valdeza.ehealth.model.database.UserDao;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.model.param.PwdResetRequest;
import com.valdeza.ehealth.model.param.UpdatePwdRequest;
import com.valdeza.ehealth.model.service.AccountService;
import com.valdeza.ehealth.util.ServiceStatusUtils;

import rx.Subscription;

public class PasswordPresenter extends BasePresenter
{
	public void resetPassword(String password)
	{
		PwdResetRequest request = new PwdResetRequest();
		request.pwd = ServiceStatusUtils.computeSignature(password);
		Subscription subscription = getApiClient().send("userPwdReset.mo", request, FindPwdEvent.class, this);
		subscriptions.add(subscription);
	}

	public void updatePassword(String password)
	{
		UpdatePwdRequest request = new UpdatePwdRequest(ServiceStatusUtils.computeSignature(password));
		Subscription subscription = getApiClient().send("userPwdUpdate.mo", request, UpdatePwdEvent.class, this);
		subscriptions.add(subscription);
	}

	public void saveUserInfo(UserInfo user)
	{
		// Each save goes through a newly created AccountService.
		new AccountService().saveUser(user);
	}

	public UserInfo getUserInfo()
	{
		// Reads the locally stored record for the id that ISATApplication reports as logged in.
		return UserDao.getInstance().findUser(ISATApplication.getLoginUserId());
	}
}
