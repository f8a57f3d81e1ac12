package com.valdeza.ehealth.event;

import com.tencent.TIMConversation;
import com.tencent.TIMRefreshListener;

import java.util.List;
import java.util.Observable;

/**
 * Observable telling chat and conversation screens to reload everything from the IM store (not
 * an EventBus event). The update argument is null. It is the IM refresh listener (set at IM login).
 */
public class RefreshEvent extends Observable implements TIMRefreshListener {

    private static final RefreshEvent INSTANCE = new RefreshEvent();

    private RefreshEvent() {
    }

    public static RefreshEvent getInstance() {
        return INSTANCE;
    }

    public void onRefresh() {
        setChanged();
        notifyObservers();
    }

    /** Comes right after onRefresh, which has already told the observers to reload. */
    @Override
    public void onRefreshConversation(List<TIMConversation> conversations) {
    }
}
