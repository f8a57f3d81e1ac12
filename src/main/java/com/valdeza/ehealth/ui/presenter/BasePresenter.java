/*
 * Base for presenters. Each one holds an EventApi from EventApiFactory and a CompositeSubscription
 * that collects request subscriptions. Success and failure events are tagged with the posting
 * presenter and sent on the default EventBus, so subscribers can tell where they came from.
 */
package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.network.api.EventApi;
import com.valdeza.ehealth.network.api.EventApiFactory;
import com.valdeza.ehealth.network.api.EventCallback;

import org.greenrobot.eventbus.EventBus;

import rx.subscriptions.CompositeSubscription;

public abstract class BasePresenter implements EventCallback {
    private EventApi apiClient;
    public CompositeSubscription subscriptions;

    public BasePresenter() {
        apiClient = EventApiFactory.create();
        subscriptions = new CompositeSubscription();
    }

    /**
     * 取消所有订阅
     */
    public void onDestroy() {
        // After this, RxJava's CompositeSubscription unsubscribes anything added later at once.
        subscriptions.unsubscribe();
    }

    @Override
    public void onSuccess(BaseEvent event) {
        event.presenter = this;
        EventBus.getDefault().post(event);
    }

    @Override
    public void onFailure(BaseEvent event) {
        event.presenter = this;
        EventBus.getDefault().post(event);
    }

    public EventApi getApiClient() {
        return apiClient;
    }
}
