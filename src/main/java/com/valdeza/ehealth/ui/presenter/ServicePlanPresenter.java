/*
 * Lists, adds, deletes and executes service plans for an order, loads a family member's info, and
 * computes the share of executed plans. Executing with images first encodes each image file into a
 * string on the IO scheduler, then submits the plan with those strings. Without images, the plan
 * is submitted at once. Network requests pass this presenter as the callback, and an encoding
 * failure is reported through onFailure with a ServiePlanEvent.
 */
package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.event.FamilyInfoGetEvent;
import com.valdeza.ehealth.event.ServicePlanDelEvent;
import com.valdeza.ehealth.event.ServicePlanListEvent;
import com.valdeza.ehealth.event.ServiePlanEvent;
import com.valdeza.ehealth.model.entity.order.ServicePlanInfo;
import com.valdeza.ehealth.model.param.ServiceOrderOpRequest;
import com.valdeza.ehealth.model.param.UserInfoRequest;
import com.valdeza.ehealth.util.BitmapUtil;
import com.valdeza.ehealth.util.DateUtil2;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ServicePlanPresenter extends BasePresenter
{

	/**
	 * 加载计划
	 *
	 * @param orderId 订单ID
	 */
	public void loadPlans(long orderId)
	{
		ServiceOrderOpRequest request = new ServiceOrderOpRequest();
		request.orderId = orderId;
		Subscription subscription = getApiClient().send("servPlanList.mo", request, ServicePlanListEvent.class, this);
		subscriptions.add(subscription);
	}

	/***
	 * 添加计划
	 *
	 * @param planDesp 计划描述
	 * @param orderId  订单id
	 * @param planTime 计划时间
	 * @param planId   计划id
	 */
	public void addPlan(String planDesp, long orderId, String planTime, long planId)
	{
		ServicePlanInfo planInfo = new ServicePlanInfo();
		planInfo.orderId = orderId;
		planInfo.planId = planId;
		planInfo.planTime = planTime;
		planInfo.planDesp = planDesp;
		// A new plan's author is always the logged-in user.
		planInfo.planUser = ISATApplication.getLoginUserId();
		Subscription subscription = getApiClient().send("servPlanAdd.mo", planInfo, ServiePlanEvent.class, this);
		subscriptions.add(subscription);
	}

	/**
	 * 删除计划
	 *
	 * @param planId 计划id
	 */
	public void deletePlan(long planId)
	{
		ServicePlanInfo planInfo = new ServicePlanInfo();
		planInfo.planId = planId;
		Subscription subscription = getApiClient().send("servPlanDel.mo", planInfo, ServicePlanDelEvent.class, this);
		subscriptions.add(subscription);
	}

	/**
	 * 执行计划
	 *
	 * @param planId   计划id
	 * @param exeDesp  执行描述
	 * @param mediaList 服务记录的图片
	 */
	public void executePlan(long planId, String exeDesp, final List<LocalMedia> mediaList)
	{
		final ServicePlanInfo planInfo = new ServicePlanInfo();
		planInfo.planId = planId;
		// The execution time is the moment of the call, formatted by DateUtil2, not the time the
		// image encoding finishes.
		planInfo.exeTime = DateUtil2.formatDate(new Date().getTime());
		planInfo.exeDesp = exeDesp;
		planInfo.exeUser = ISATApplication.getLoginUserId();
		// mediaList must not be null; an empty list skips encoding.
		if (mediaList.size() > 0)
		{
			subscriptions.add(Observable.create(new Observable.OnSubscribe<List<String>>()
			{
				@Override
				public void call(Subscriber<? super List<String>> subscriber)
				{
					// Images are encoded in list order, so exeRecList lines up with mediaList; the
					// Observable emits this one list and never calls onCompleted.
					List<String> strings = new ArrayList<>();
					for (LocalMedia media : mediaList)
					{
						String encodeImage = BitmapUtil.encodeImage(media.getPath());
						strings.add(encodeImage);
					}
					subscriber.onNext(strings);
				}
			})
					.subscribeOn(Schedulers.io())
					.subscribe(new Action1<List<String>>()
					{
						@Override
						public void call(List<String> strings)
						{
							planInfo.exeRecList = strings;
							submitPlanExecution(planInfo);
						}
					}, new Action1<Throwable>()
					{
						@Override
						public void call(Throwable throwable)
						{
							// Any exception thrown while encoding ends up here, and the plan is
							// not submitted.
							ServiePlanEvent event = new ServiePlanEvent();
							event.eventType = 1001;
							onFailure(event);
						}
					}));
		}
		else
		{
			submitPlanExecution(planInfo);
		}
	}

	/***
	 * 提交计划
	 *
	 * @param planInfo  计划
	 */
	private void submitPlanExecution(ServicePlanInfo planInfo)
	{
		Subscription subscription = getApiClient().send("servPlanExe.mo", planInfo, ServiePlanEvent.class, this);
		subscriptions.add(subscription);
	}

	/**
	 * 获取成员信息
	 *
	 * @param familyId 成员id
	 */
	public void loadFamilyInfo(long familyId)
	{
		UserInfoRequest request = new UserInfoRequest();
		request.familyId = familyId;
		Subscription subscription = getApiClient().send("familyInfoGet.mo", request, FamilyInfoGetEvent.class, this);
		subscriptions.add(subscription);
	}

	public String calculateCompletionRate(List<ServicePlanInfo> plans)
	{
		// No plans at all count as fully complete.
		if (plans == null || plans.size() == 0)
		{
			return "100%";
		}
		// count is a float so the division is not integer division. e.g. 1 executed plan out of 3
		// gives 1/3*100 = 33.33, rounded to "33%", and 2 out of 3 gives 66.67, rounded to "67%".
		float count = 0;
		for (ServicePlanInfo plan : plans)
		{
			// A plan counts as executed when exeUser is non-zero.
			if (plan.exeUser != 0)
			{
				count++;
			}
		}
		return Math.round(count / plans.size() * 100) + "%";
	}
}
