/*
 * Sends a recharge request or a request for the recharge list, both with this presenter as the
 * callback. A recharge goes through sendAlt with an extra true flag, and its description comes
 * from the recharge string resource.
 */
package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.event.PayEvent;
import com.valdeza.ehealth.event.RechargeListEvent;
import com.valdeza.ehealth.model.param.RechargeRequest;

import rx.Subscription;

public class RechargePresenter extends BasePresenter
{

	/**
	 * 充值
	 *
	 * @param money 充值金额
	 */
	public void recharge(int tradeMode, String money)
	{
		RechargeRequest request = new RechargeRequest();
		request.money = money;
		request.tradeMode = tradeMode;
		request.desp = ISATApplication.getInstance().getString(R.string.recharge);
		Subscription subscription = getApiClient().sendAlt("userRecharge.mo", request, PayEvent.class, this, true);
		subscriptions.add(subscription);
	}

	/**
	 * 获取充值列表
	 */
	public void loadRechargeList()
	{
		// The list request carries no parameters, so it has no request object.
		Subscription subscription = getApiClient().send("rechargeList.mo", null, RechargeListEvent.class, this);
		subscriptions.add(subscription);
	}
}
