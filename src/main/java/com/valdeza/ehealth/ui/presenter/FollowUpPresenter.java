package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.TempListEvent;
import com.valdeza.ehealth.model.entity.followup.Temp;
import com.valdeza.ehealth.model.param.TempListRequest;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * Follow-up template lists: a doctor's own templates, the shared library (userId 0) and title
 * search. Keeps the pages loaded so far, so one instance serves one list.
 */
public class FollowUpPresenter extends BasePresenter {
    private boolean refresh;
    /**
     * Next page to request; it advances only when a list response arrives.
     */
    private int pageNum = 1;
    private List<Temp> temps = new ArrayList<>();

    /**
     * Templates of userId, a page at a time; a refresh starts again at page 1.
     */
    public void requestTempList(boolean refresh, long userId) {
        this.refresh = refresh;
        TempListRequest request = new TempListRequest();
        request.userId = userId;
        request.pageNum = refresh ? 1 : pageNum;
        Subscription subscription = getApiClient().send("tempList.mo", request, TempListEvent.class, this);
        subscriptions.add(subscription);
    }

    public void loadTemps(boolean refresh, long userId) {
        requestTempList(refresh, userId);
    }

    /**
     * Every library template whose title contains key, in one response.
     */
    public void searchTemp(String key) {
        this.refresh = true;
        TempListRequest request = new TempListRequest();
        request.key = key;
        request.pageNum = 1;
        request.pageSize = Integer.MAX_VALUE;
        Subscription subscription = getApiClient().send("tempList.mo", request, TempListEvent.class, this);
        subscriptions.add(subscription);
    }

    @Override
    public void onSuccess(BaseEvent event) {
        if (event instanceof TempListEvent) {
            appendTemps((TempListEvent) event);
        }
        super.onSuccess(event);
    }

    /**
     * A page of 10 means more may follow; a shorter or empty page ends paging. The event then
     * carries every template loaded so far.
     */
    private void appendTemps(TempListEvent event) {
        List<Temp> page = event.dataList;
        if (refresh) {
            temps.clear();
            pageNum = 1;
        }
        pageNum++;
        if (page != null && page.size() > 0) {
            temps.addAll(page);
            event.end = page.size() != 10;
        } else {
            event.end = true;
        }
        event.dataList = temps;
    }
}
