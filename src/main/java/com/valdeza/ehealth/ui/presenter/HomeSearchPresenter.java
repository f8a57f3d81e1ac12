/*
 * Sends the search key to the homeSearch endpoint with HomeSearchEvent as the event class, and
 * keeps the returned Subscription in the inherited subscriptions collection.
 */
package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.event.HomeSearchEvent;
import com.valdeza.ehealth.model.param.HomeSearchRequest;

import rx.Subscription;

public class HomeSearchPresenter extends BasePresenter {
    public void searchHome(String key) {
        Subscription subscription = getApiClient().send("homeSearch.mo", new HomeSearchRequest(key), HomeSearchEvent.class, this);
        subscriptions.add(subscription);
    }
}
