/*
 * Loads transaction records page by page for a trade type and accumulates them in the public
 * records list. Every success event is cast to RecordListEvent, so this presenter must only be
 * used for userRecord.mo requests.
 */
package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.RecordListEvent;
import com.valdeza.ehealth.model.entity.order.Record;
import com.valdeza.ehealth.model.param.RecordRequest;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class RecordPresenter extends BasePresenter
{
	private int pageNum = 1;
	public List<Record> records = new ArrayList<>();
	boolean refreshing;

	public void loadRecords(boolean refresh,int tradeType)
	{
		this.refreshing = refresh;
		RecordRequest request = new RecordRequest();
		request.tradeType = tradeType;
		request.pageNum = pageNum;
		if (refresh)
		{
			request.pageNum = 1;
		}
		Subscription subscription = getApiClient().sendAlt("userRecord.mo", request, RecordListEvent.class, this, true);
		subscriptions.add(subscription);
	}

	@Override
	public void onSuccess(BaseEvent event)
	{
		RecordListEvent listEvent = (RecordListEvent) event;
		handleRecordList(listEvent);
		super.onSuccess(event);
	}

	private void handleRecordList(RecordListEvent event)
	{
		List<Record> list = event.records;
		if (refreshing)
		{
			records.clear();
			pageNum = 1;
		}

		// pageNum advances on every response; e.g. a refresh makes it 2, so the next non-refresh
		// load asks for page 2.
		pageNum++;
		if (list != null && list.size() > 0)
		{
			records.addAll(list);
			// A 10-row page leaves end false, and fewer rows or none set it true. event.records
			// stays the single page; the accumulated rows are only in the records field.
			event.end = list.size() == 10 ? false : true;
		}
		else
		{
			event.end = true;
		}
	}
}
