/*
 * Sends one online service request with the chosen type and price. The OnlineServiceEvent reply is
 * handled by the base presenter's callbacks, since this class overrides none.
 */
package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.event.OnlineServiceEvent;
import com.valdeza.ehealth.model.param.OnlineServiceRequest;

import rx.Subscription;

public class OnlineServicePresenter extends BasePresenter {

    public void requestOnlineService(int serviceType, float servicePrice) {
        OnlineServiceRequest request = new OnlineServiceRequest();
        request.type = serviceType;
        request.price = servicePrice;
        Subscription subscription = getApiClient().send("goodsSnapContrl.mo", request, OnlineServiceEvent.class, this);
        subscriptions.add(subscription);
    }
}
