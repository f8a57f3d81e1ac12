package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.SpecialServiceListEvent;
import com.valdeza.ehealth.model.entity.org.SpecialService;
import com.valdeza.ehealth.model.param.SpecialServiceListRequest;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * Paged list of published service packages, of an organisation and/or a doctor, optionally
 * searched by name. Keeps the pages loaded so far, so one instance serves one list.
 */
public class SpecialServicePresenter extends BasePresenter {
    private boolean refresh;
    /**
     * Next page to request; it advances only when a list response arrives.
     */
    private int pageNum = 1;
    private List<SpecialService> services = new ArrayList<>();

    /**
     * orgId and acceptId (the doctor who publishes) 0 mean any; key null or empty means no search.
     * A refresh asks for page 1.
     */
    public void loadServices(long orgId, long acceptId, boolean refresh, String key) {
        this.refresh = refresh;
        SpecialServiceListRequest request = new SpecialServiceListRequest();
        request.orgId = orgId;
        request.acceptId = acceptId;
        request.key = key;
        request.pageNum = refresh ? 1 : pageNum;
        Subscription subscription = getApiClient().send("servInfoList.mo", request, SpecialServiceListEvent.class, this);
        subscriptions.add(subscription);
    }

    @Override
    public void onSuccess(BaseEvent event) {
        if (event instanceof SpecialServiceListEvent) {
            appendServices((SpecialServiceListEvent) event);
        }
        super.onSuccess(event);
    }

    /**
     * A page of 10 means more may follow; a shorter or empty page ends paging. The event then
     * carries every package loaded so far.
     */
    private void appendServices(SpecialServiceListEvent event) {
        List<SpecialService> page = event.dataList;
        if (refresh) {
            services.clear();
            pageNum = 1;
        }
        pageNum++;
        if (page != null && page.size() > 0) {
            services.addAll(page);
            event.end = page.size() != 10;
        } else {
            event.end = true;
        }
        event.dataList = services;
    }
}
