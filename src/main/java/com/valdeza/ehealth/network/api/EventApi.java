/*
 * Declares event-based calls: fetch returns an Observable of the parsed event, while send and
 * sendAlt subscribe and report to an EventCallback, with isOther picking the mirror service in
 * EventApiImpl.
 */
package com.valdeza.ehealth.network.api;

import com.valdeza.ehealth.event.BaseEvent;

import rx.Observable;
import rx.Subscription;

/**
 * 基于{@link com.valdeza.ehealth.event.BaseEvent BaseEvent}的接口调用
 */
public interface EventApi {

    Subscription send(String url, Object params, Class<? extends BaseEvent> eventType,
                      EventCallback callback);

    <T extends BaseEvent> Observable<T> fetch(String url, Object params, Class<T> eventType, boolean isOther);

    Subscription sendAlt(String url, Object params, Class<? extends BaseEvent> eventType,
                         EventCallback callback, boolean isOther);

}
