package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.BusiEvent;
import com.valdeza.ehealth.model.param.BusiLogRequest;
import com.valdeza.ehealth.network.callback.BusiEventCallback;

import rx.Subscription;

/**
 * Follows or unfollows (busiLog) for one screen. The answer goes to that screen's
 * BusiEventCallback only, not to the EventBus, so other follow buttons don't react to it.
 */
public class FocusPresenter extends BasePresenter {
    private final BusiEventCallback callback;

    public FocusPresenter(BusiEventCallback callback) {
        this.callback = callback;
    }

    /**
     * status 1 follows busiId, 0 unfollows it; the reply BusiEvent carries currentStatus.
     */
    public void updateStatus(long opType, long busiType, long busiId, long status) {
        BusiLogRequest request = new BusiLogRequest();
        request.opType = opType;
        request.busiType = busiType;
        request.busiId = busiId;
        request.status = status;
        // opTable is 2 for busiType 1000100108 or 1000100111, and 1 for any other.
        request.opTable = busiType != 1000100108L && busiType != 1000100111L ? 1 : 2;
        Subscription subscription = getApiClient().send("busiLog.mo", request, BusiEvent.class, this);
        subscriptions.add(subscription);
    }

    @Override
    public void onSuccess(BaseEvent event) {
        event.presenter = this;
        callback.onFocusStatusChanged(event);
    }

    @Override
    public void onFailure(BaseEvent event) {
        event.presenter = this;
        callback.onRequestFailed(event);
    }
}
