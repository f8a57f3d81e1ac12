/*
 * Pages through the user's userPayDealList.mo records and accumulates them in one list.
 * loadDivides requests a page, onSuccess merges the reply, and the base class receives an event
 * carrying the whole list and an end flag.
 */
package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.DivideEvent;
import com.valdeza.ehealth.model.entity.order.Divide;
import com.valdeza.ehealth.model.param.PageRequest;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class DividePresenter extends BasePresenter {

    boolean refreshing = true;
    public int pageNum = 1;

    private List<Divide> divides = new ArrayList<Divide>();


    public void loadDivides(boolean refresh) {
        this.refreshing = refresh;

        PageRequest userPayDealListRequest = new PageRequest();
        userPayDealListRequest.pageNum = pageNum;

        // A refresh sends page 1 but leaves pageNum alone until the reply is merged. The merge
        // then resets it to 1 and advances it to 2.
        if (refresh) {
            userPayDealListRequest.pageNum = 1;
        }


        Subscription subscription = getApiClient().send("userPayDealList.mo", userPayDealListRequest, DivideEvent.class, this);
        subscriptions.add(subscription);

    }


    @Override
    public void onSuccess(BaseEvent event) {
        if (event instanceof DivideEvent) {
            DivideEvent divideEvent = (DivideEvent) event;

            mergeDivides(divideEvent);

        }

        super.onSuccess(event);
    }

    private void mergeDivides(DivideEvent removeUserEvent) {
        List<Divide> dataList = removeUserEvent.dataList;

        if (this.refreshing) {
            divides.clear();
            pageNum = 1;
        }

        pageNum++;

        if (dataList != null && dataList.size() > 0) {
            divides.addAll(dataList);
        }

        // Loading counts as finished only when the accumulated count equals totalUser; for
        // example, 20 items against a totalUser of 25 leaves end false.
        boolean end = divides.size() == removeUserEvent.totalUser;
        removeUserEvent.end = end;

        removeUserEvent.dataList = divides;

    }


}
