/*
 * Loads reward records page by page into a cached list, and can also fetch only the newest reward
 * through the same endpoint and response type. Both kinds of response reach handleRewardList, and
 * the loadingLatest flag tells them apart. That flag must therefore be set before the request goes
 * out; loadRewards and the handler clear it.
 */
package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.RewardEvent;
import com.valdeza.ehealth.model.entity.coupon.Reward;
import com.valdeza.ehealth.model.param.PageRequest;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class RewardPresenter extends BasePresenter
{

	boolean refreshing = true;
	private boolean loadingLatest = false;
	public int pageNum = 1;
	private List<Reward> rewards = new ArrayList<>();

	/**
	 * 加载奖励列表
	 *
	 * @param refresh 是否刷新
	 */
	public void loadRewards(boolean refresh)
	{
		this.refreshing = refresh;
		loadingLatest = false;
		PageRequest request = new PageRequest();
		request.pageNum = pageNum;
		if (refresh)
		{
			request.pageNum = 1;
		}
		Subscription subscription = getApiClient().send("userRewardList.mo", request, RewardEvent.class, this);
		subscriptions.add(subscription);
	}

	/**
	 * 获取最新的奖励记录
	 */
	public void loadLatestReward()
	{
		PageRequest request = new PageRequest();
		// This response also goes through handleRewardList, which passes it on without touching
		// the paged list.
		loadingLatest = true;
		request.pageSize = 1;
		request.pageNum = 1;
		Subscription subscription = getApiClient().send("userRewardList.mo", request, RewardEvent.class, this);
		subscriptions.add(subscription);
	}

	@Override
	public void onSuccess(BaseEvent event)
	{
		if (event instanceof RewardEvent)
		{
			handleRewardList((RewardEvent) event);
		}
		super.onSuccess(event);
	}

	private void handleRewardList(RewardEvent event)
	{
		List<Reward> dataList = event.dataList;
		// For a latest-reward response the event keeps its own one-row dataList, and end is left
		// as it came.
		if (loadingLatest)
		{
			loadingLatest = false;
			return;
		}
		if (refreshing)
		{
			rewards.clear();
			pageNum = 1;
		}
		// pageNum advances on every list response, so after a refresh it is 2 and the next
		// non-refresh load asks for page 2.
		pageNum++;
		if (dataList != null && dataList.size() > 0)
		{
			rewards.addAll(dataList);
		}

		// The end is reached when the cached count equals totalUser from the response, e.g. 25
		// cached out of 25.
		event.end = rewards.size() == event.totalUser ? true : false;

		event.dataList = rewards;
	}
}
