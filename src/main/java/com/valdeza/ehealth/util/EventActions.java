/*
 * Builds RxJava Action1 handlers that mark a BaseEvent as a success (eventType 1000) or a failure
 * (eventType 1001), may stamp a tab id and the throwable on it, and then pass it to an
 * EventCallback. Success handlers receive the event from the stream. Error handlers either reuse a
 * BaseEvent supplied up front or create a fresh one from a class. Fields are written before the
 * null check, so the event is changed even when no callback is given.
 */
package com.valdeza.ehealth.util;

import android.util.Log;

import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.network.api.EventCallback;

import org.xutils.common.util.LogUtil;

import rx.functions.Action1;

public class EventActions {

    public static Action1<BaseEvent> successCallback(final EventCallback callback) {
        return new Action1<BaseEvent>() {
            @Override
            public void call(BaseEvent event) {
                event.eventType = 1000;
                if (null == callback) {
                    return;
                }
                callback.onSuccess(event);
            }
        };
    }

    public static Action1<BaseEvent> successCallbackWithTab(final long tabId, final EventCallback callback) {
        return new Action1<BaseEvent>() {
            @Override
            public void call(BaseEvent event) {
                event.eventType = 1000;
                event.tabId = tabId;
                if (null == callback) {
                    return;
                }
                callback.onSuccess(event);
            }
        };
    }

    /**
     * If this handler is reused, each call overwrites the throwable on the one captured baseEvent.
     */
    public static Action1<Throwable> errorCallback(final BaseEvent baseEvent, final EventCallback callback) {
        return new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                baseEvent.eventType = 1001;
                baseEvent.throwable = throwable;
                if (null == callback) {
                    return;
                }
                // The stack trace is logged only after onFailure returns, and not at all when
                // callback is null.
                callback.onFailure(baseEvent);
                LogUtil.e(Log.getStackTraceString(throwable));
            }
        };
    }

    public static Action1<Throwable> errorCallbackWithTab(final BaseEvent baseEvent, final long tabId, final EventCallback callback) {
        return new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                baseEvent.eventType = 1001;
                baseEvent.throwable = throwable;
                baseEvent.tabId = tabId;
                if (null == callback) {
                    return;
                }
                callback.onFailure(baseEvent);
                LogUtil.e(Log.getStackTraceString(throwable));
            }
        };
    }

    /**
     * A new event is made for each error through eventClass's no-argument constructor. If that
     * fails, or onFailure throws, the exception is only printed and nothing reaches the callback
     * or LogUtil.
     */
    public static Action1<Throwable> errorCallbackOfType(final EventCallback callback, final Class<? extends BaseEvent> eventClass) {
        return new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                try {
                    BaseEvent event = eventClass.newInstance();
                    event.eventType = 1001;
                    event.throwable = throwable;
                    if (null == callback) {
                        return;
                    }
                    callback.onFailure(event);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
