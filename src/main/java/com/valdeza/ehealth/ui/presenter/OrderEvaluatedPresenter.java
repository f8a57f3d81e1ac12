/*
 * Loads paged evaluations either for a user or for a service, and merges each reply into one
 * growing list. Both load methods record refresh and send the current pageNum, or page 1 when
 * refreshing. onSuccess then passes every OrderEvaluatedEvent through handleEvaluations before the
 * shared handling. The merged list and an end flag travel back on the event.
 */
package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.OrderEvaluatedEvent;
import com.valdeza.ehealth.model.entity.Evaluated;
import com.valdeza.ehealth.model.param.OrderEvaluatedRequest;
import com.valdeza.ehealth.model.param.ServiceEvaRequest;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class OrderEvaluatedPresenter extends BasePresenter {

    /**
     * Starts at the int default of 0, so a first non-refresh load sends page 0. After any handled
     * reply it holds the next page.
     */
    private int pageNum;
    boolean refresh;
    /**
     * Stays nonzero once loadServiceEvaluations has been called, which switches later reply
     * parsing to dataList.
     */
    long servId;
    List<Evaluated> evaluations = new ArrayList<>();

    public void loadEvaluations(long userTo, boolean refresh) {
        this.refresh = refresh;
        OrderEvaluatedRequest param = new OrderEvaluatedRequest();
        param.userTo = userTo;
        param.pageNum = pageNum;
        if (refresh) {
            param.pageNum = 1;
        }
        Subscription subscription = getApiClient().send("evaList.mo", param, OrderEvaluatedEvent.class, this);
        subscriptions.add(subscription);
    }

    /***
     * 加载服务的评价
     */
    public void loadServiceEvaluations(long servId, boolean refresh) {
        this.refresh = refresh;
        this.servId = servId;
        ServiceEvaRequest param = new ServiceEvaRequest();
        param.servId = servId;
        param.pageNum = pageNum;
        if (refresh) {
            param.pageNum = 1;
        }
        Subscription subscription = getApiClient().send("servEvaList.mo", param, OrderEvaluatedEvent.class, this);
        subscriptions.add(subscription);
    }

    @Override
    public void onSuccess(BaseEvent result) {
        if (result instanceof OrderEvaluatedEvent) {
            handleEvaluations((OrderEvaluatedEvent) result);
        }
        super.onSuccess(result);
    }

    private void handleEvaluations(OrderEvaluatedEvent event) {
        List<Evaluated> list = event.evaList;
        // Service replies carry rows in dataList and user replies carry them in evaList; which one
        // is read depends only on servId.
        if (servId != 0) {
            list = event.dataList;
        }
        boolean end = false;
        if (refresh) {
            evaluations.clear();
            pageNum = 1;
        }
        pageNum++;
        if (list != null && list.size() > 0) {
            evaluations.addAll(list);
            // A full page of 10 rows means more may follow; any other size, or no rows at all,
            // ends the list.
            end = list.size() == 10 ? false : true;
        } else {
            end = true;
        }
        event.end = end;
        // The gathered list is always placed in evaList, whichever field the page was read from.
        event.evaList = evaluations;
    }
}
