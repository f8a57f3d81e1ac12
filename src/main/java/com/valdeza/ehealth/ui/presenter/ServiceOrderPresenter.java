/*
 * Keeps a paged, accumulated list of service orders and edits its entries in place after audits,
 * completions and evaluations, so the screen can update without reloading. Requests pass this
 * presenter as the callback. onSuccess merges list pages through handleOrderList and attaches the
 * last stored audit request to the ServiceOrderOpEvent. getOrders returns the live list, so later
 * pages and in-place edits show up in it.
 */
package com.valdeza.ehealth.ui.presenter;

import android.text.TextUtils;

import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.ServiceOrderGetEvent;
import com.valdeza.ehealth.event.ServiceOrderListEvent;
import com.valdeza.ehealth.event.ServiceOrderOpEvent;
import com.valdeza.ehealth.model.entity.order.ServiceOrder;
import com.valdeza.ehealth.model.param.ServiceOrderOpRequest;
import com.valdeza.ehealth.model.param.ServiceOrderRequest;
import com.valdeza.ehealth.util.ServiceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Subscription;

public class ServiceOrderPresenter extends BasePresenter
{

	boolean refreshing = true;
	public int pageNum = 1;
	private ArrayList<ServiceOrder> orders = new ArrayList<>();
	ServiceOrderOpRequest opRequest;

	public ArrayList<ServiceOrder> getOrders()
	{
		return orders;
	}

	public void loadOrders(boolean refresh, long status)
	{
		this.refreshing = refresh;
		ServiceOrderRequest request = new ServiceOrderRequest();
		// A refresh asks for page 1 without resetting pageNum; handleOrderList does that when the
		// response arrives.
		request.pageNum = pageNum;
		if (refresh)
		{
			request.pageNum = 1;
		}
		// Status 7 asks for every row in one page.
		if (status == 7L)
		{
			request.pageSize = Integer.MAX_VALUE;
		}
		request.status = status;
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

	/***
	 * 获取订单详情
	 *
	 * @param orderId  订单ID
	 */
	public void loadOrderInfo(long orderId)
	{
		ServiceOrderOpRequest request = new ServiceOrderOpRequest();
		request.orderId = orderId;
		Subscription subscription = getApiClient().send("servOrderInfoGet.mo", request, ServiceOrderGetEvent.class, this);
		subscriptions.add(subscription);
	}

	@Override
	public void onSuccess(BaseEvent event)
	{
		if (event instanceof ServiceOrderListEvent)
		{
			ServiceOrderListEvent responseEvent = (ServiceOrderListEvent) event;
			handleOrderList(responseEvent);
		}
		else if (event instanceof ServiceOrderOpEvent)
		{
			ServiceOrderOpEvent responseEvent = (ServiceOrderOpEvent) event;
			responseEvent.request = opRequest;
		}
		super.onSuccess(event);
	}

	private void handleOrderList(ServiceOrderListEvent event)
	{
		List<ServiceOrder> dataList = event.dataList;
		if (refreshing)
		{
			orders.clear();
			pageNum = 1;
		}

		// e.g. a refresh sets pageNum to 1 and then 2, so the next non-refresh load asks for page
		// 2, even if this page was empty.
		pageNum++;

		if (dataList != null && dataList.size() > 0)
		{
			orders.addAll(dataList);
		}
		//根据已取得的总数判断是否到列表末尾
		event.end = orders.size() == event.total ? true : false;

		// The event now points at the shared orders list, so the receiver sees every page loaded
		// so far.
		event.dataList = orders;
	}

	/***
	 * 更新订单
	 * @param request 订单请求
	 * @param position  位置
	 */
	public void updateOrder(ServiceOrderOpRequest request, int position)
	{
		// Only the first order with the request's id is changed, through
		// ServiceUtils.applyOrderOp; nothing is removed from the list here.
		Iterator<ServiceOrder> it = orders.iterator();
		while (it.hasNext())
		{
			ServiceOrder order = it.next();
			if (order.orderId == request.orderId)
			{
				ServiceUtils.applyOrderOp(order, request);
				break;
			}
		}
	}

	/***
	 * 将项目状态更新为已结束
	 *
	 * @param orderId  订单ID
	 */
	public void markOrderServed(long orderId)
	{
		// Sets status 2 on the first order with the id; nothing changes if no id matches.
		Iterator<ServiceOrder> it = orders.iterator();
		while (it.hasNext())
		{
			ServiceOrder order = it.next();
			if (order.orderId == orderId)
			{
				order.status = 2;
				break;
			}
		}
	}

	/***
	 * 设置评价ID
	 *
	 * @param orderId  订单ID
	 * @param evaId    评价ID
	 */
	public void setOrderEvaluation(long orderId, long evaId)
	{
		// Stores the evaluation id on the first order with the id.
		Iterator<ServiceOrder> it = orders.iterator();
		while (it.hasNext())
		{
			ServiceOrder order = it.next();
			if (order.orderId == orderId)
			{
				order.evaId = evaId;
				break;
			}
		}
	}

	/***
	 * 查找数据列表中的项目
	 *
	 * @param keyword  关键字
	 * @return List<ServiceOrder> 得到找到的数据
	 */
	public List<ServiceOrder> searchOrders(String keyword)
	{
		// An empty keyword returns null instead of a list, as does an empty order list, so callers
		// must check for null.
		if (TextUtils.isEmpty(keyword))
		{
			return null;
		}
		if (orders != null && orders.size() > 0)
		{
			List<ServiceOrder> newOrders = new ArrayList<>();
			for (ServiceOrder order : orders)
			{
				// An order matches when the keyword occurs in its client's doctor name or in its
				// service name. Each match is inserted at the front, so results come out reversed,
				// e.g. matching orders A then B give [B, A].
				if (order.clientUserObj.getDocName().contains(keyword))
				{
					newOrders.add(0, order);
				}
				else if (order.servName.contains(keyword))
				{
					newOrders.add(0, order);
				}
			}

			return newOrders;
		}
		return null;
	}
}
