/*
 * Shared fields for event payloads: result code, message, total, an eventType discriminator, the
 * source presenter, a throwable, tid and tabId.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.ui.presenter.BasePresenter;

public class BaseEvent {
    public int rtnCode;
    public int total;
    public String rtnMsg;
    public int eventType;
    public BasePresenter presenter;
    public Throwable throwable;
    public String tid;
    public long tabId;

    public BaseEvent() {

    }

    public BaseEvent(int eventType) {
        this.eventType = eventType;
    }
}
