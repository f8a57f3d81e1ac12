/*
 * Requests hot search keywords of a given type from hotSearchKeysGet.mo. The result is posted as a
 * HotKeysEvent through BasePresenter, and onDestroy cancels the request.
 */
package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.event.HotKeysEvent;
import com.valdeza.ehealth.model.param.KeyRequest;

import rx.Subscription;

public class HotKeysPresenter extends BasePresenter {
    /**
     * 获取热词
     */
    public void getHotKeys(int type) {
        KeyRequest param = new KeyRequest(type);
        Subscription subscription = getApiClient().send("hotSearchKeysGet.mo", param, HotKeysEvent.class, this);
        subscriptions.add(subscription);
    }
}
