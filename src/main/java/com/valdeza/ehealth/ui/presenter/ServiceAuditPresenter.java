/*
 * Lists a family member's service infos and the orders awaiting audit, sends audit decisions, and
 * applies a decision to an order list held by the caller. auditOrder stores its request in
 * opRequest. onSuccess attaches that stored request to the ServiceOrderOpEvent, so the receiver
 * knows which order and status the response belongs to. A second audit sent before the first
 * replies replaces the stored request.
 */
package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.ServiceOrderListEvent;
import com.valdeza.ehealth.event.ServiceOrderOpEvent;
import com.valdeza.ehealth.event.SpecialServiceListEvent;
import com.valdeza.ehealth.model.entity.order.ServiceOrder;
import com.valdeza.ehealth.model.param.ServiceOrderOpRequest;
import com.valdeza.ehealth.model.param.ServiceOrderRequest;
import com.valdeza.ehealth.model.param.SpecialServiceListRequest;
import com.valdeza.ehealth.util.ServiceUtils;

import java.util.Iterator;
import java.util.List;

import rx.Subscription;

public class ServiceAuditPresenter extends BasePresenter
{
	ServiceOrderOpRequest opRequest;

	public void loadServiceInfos(long familyId)
	{
		SpecialServiceListRequest request = new SpecialServiceListRequest();
		request.ishowDraft = 1L;
		request.acceptId = familyId;
		// Both list loads ask for Integer.MAX_VALUE rows, so the whole list arrives as one page
		// with no paging.
		request.pageSize = Integer.MAX_VALUE;
		Subscription subscription = getApiClient().send("servInfoList.mo", request, SpecialServiceListEvent.class, this);
		subscriptions.add(subscription);
	}

	public void loadAuditingOrders()
	{
		ServiceOrderRequest request = new ServiceOrderRequest();
		request.status = 6L;
		request.pageSize = Integer.MAX_VALUE;
		Subscription subscription = getApiClient().send("servOrderList.mo", request, ServiceOrderListEvent.class, this);
		subscriptions.add(subscription);
	}

	public void auditOrder(long orderId, long status)
	{
		opRequest = new ServiceOrderOpRequest();
		opRequest.orderId = orderId;
		opRequest.status = status;
		Subscription subscription = getApiClient().send("servOrderAudit.mo", opRequest, ServiceOrderOpEvent.class, this);
		subscriptions.add(subscription);
	}

	/**
	 * A null list is ignored.
	 */
	public void applyAuditToList(ServiceOrderOpRequest request, List<ServiceOrder> serviceOrders)
	{
		if (serviceOrders == null)
		{
			return;
		}
		Iterator<ServiceOrder> it = serviceOrders.iterator();
		while (it.hasNext())
		{
			ServiceOrder order = it.next();
			// Only the first order with a matching id is changed. After ServiceUtils.applyOrderOp,
			// an order whose isEnd is 1 is removed through the iterator, which avoids
			// ConcurrentModificationException during the loop.
			if (order.orderId == request.orderId)
			{
				ServiceUtils.applyOrderOp(order, request);
				if (order.isEnd == 1L)
				{
					it.remove();
				}
				break;
			}
		}
	}

	@Override
	public void onSuccess(BaseEvent event)
	{
		if (event instanceof ServiceOrderOpEvent)
		{
			ServiceOrderOpEvent responseEvent = (ServiceOrderOpEvent) event;
			responseEvent.request = opRequest;
		}
		super.onSuccess(event);
	}
}
