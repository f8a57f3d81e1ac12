/*
 * Requests pages of application records and submits status operations on single applications,
 * passing this presenter as the callback for both. onSuccess merges list pages into the applies
 * field. After an operation succeeds, it copies the stored request's status and description onto
 * the matching cached entry. The refreshing flag and opRequest are set when a request is sent and
 * read when its response arrives, so overlapping requests of the same kind share them.
 */
package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.event.ApplyListEvent;
import com.valdeza.ehealth.event.ApplyOpEvent;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.model.entity.family.ApplyInfo;
import com.valdeza.ehealth.model.param.ApplyOpRequest;
import com.valdeza.ehealth.model.param.PageRequest;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class ApplyPresenter extends BasePresenter
{
	private int pageNum = 1;
	public boolean refreshing;
	private List<ApplyInfo> applies = new ArrayList<>();
	private ApplyOpRequest opRequest;

	public void loadApplies(boolean refresh)
	{
		this.refreshing = refresh;
		PageRequest request = new PageRequest();
		request.pageNum = pageNum;
		// A refresh asks for page 1 but leaves pageNum alone; handleApplyList resets it when the
		// response comes back.
		if (refresh)
		{
			request.pageNum = 1;
		}
		Subscription subscription = getApiClient().send("applyList.mo", request, ApplyListEvent.class, this);
		subscriptions.add(subscription);
	}

	public void applyOp(long origin,long applyId, long status, String desp)
	{
		opRequest = new ApplyOpRequest();
		opRequest.applyId = applyId;
		opRequest.status = status;
		opRequest.desp = desp;
		// origin 2 selects the imApplyOp.mo endpoint; every other value uses applyOp.mo.
		String methodName = origin == 2L ? "imApplyOp.mo" : "applyOp.mo";
		Subscription subscription = getApiClient().send(methodName, opRequest, ApplyOpEvent.class, this);
		subscriptions.add(subscription);
	}

	@Override
	public void onSuccess(BaseEvent event)
	{
		if (event instanceof ApplyListEvent)
		{
			ApplyListEvent responseEvent = (ApplyListEvent) event;
			handleApplyList(responseEvent);
		}
		else if (event instanceof ApplyOpEvent)
		{
			// Updates every cached entry with the same applyId, so the list shows the change
			// without a reload.
			if (opRequest != null && applies.size() > 0)
			{
				for (ApplyInfo apply : applies)
				{
					if (apply.applyId == opRequest.applyId)
					{
						apply.auditStatus = opRequest.status;
						apply.auditDesp = opRequest.desp;
					}
				}
			}
		}
		super.onSuccess(event);
	}

	private void handleApplyList(ApplyListEvent event)
	{
		List<ApplyInfo> dataList = event.dataList;
		if (refreshing)
		{
			applies.clear();
			pageNum = 1;
		}
		// pageNum advances on every response, even an empty one; e.g. a refresh sets it to 1 then
		// 2, so the next page request sends 2.
		pageNum++;
		if (dataList != null && dataList.size() > 0)
		{
			applies.addAll(dataList);
			// A page of exactly 10 rows leaves end false so another page can be asked for; fewer
			// rows mark the end.
			event.end = dataList.size() == 10 ? false : true;
		}
		else
		{
			event.end = true;
		}

		event.dataList = applies;
	}
}
