/*
 * Posts a request to the main or mirror JSON service and turns the reply into the requested event
 * class with Gson. Any rtnCode other than 1 is treated as an error. sendAlt runs the call on the
 * io scheduler and delivers success or failure to an EventCallback on the Android main thread, and
 * send is sendAlt fixed to the main service.
 */
package com.valdeza.ehealth.network.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.valdeza.ehealth.ApiException;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.util.EventActions;

import org.xutils.common.util.LogUtil;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

class EventApiImpl implements EventApi {

    private JsonApi service;
    private JsonApi backupService;

    /**
     * Both services come from ApiClient's per-URL cache, so every instance shares the same clients
     * and interceptor.
     */
    public EventApiImpl() {
        service = ApiClient.service();
        backupService = ApiClient.backupService();
    }

    @Override
    public Subscription send(String url, Object params, final Class<? extends BaseEvent> eventType, EventCallback callback) {
        return sendAlt(url, params, eventType, callback, false);
    }


    @Override
    public Subscription sendAlt(String url, Object params, final Class<? extends BaseEvent> eventType,
                                EventCallback callback, boolean isOther) {
        // Backpressure is buffered; the ApiException from a bad rtnCode, or any network error,
        // reaches the error callback built for eventType.
        return fetch(url, params, eventType, isOther)
                .onBackpressureBuffer()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        EventActions.successCallback(callback),
                        EventActions.errorCallbackOfType(callback, eventType)
                );
    }


    /**
     * 获取数据
     *
     * @param url   链接
     * @param params    参数
     * @param eventType 事件类型
     * @return 返回T为BaseEvent的观察者
     */
    @Override
    public <T extends BaseEvent> Observable<T> fetch(String url, Object params, final Class<T> eventType, boolean isOther) {
        JsonApi httpApi = !isOther ? service : backupService;
        // A null params is replaced by an empty object, which Gson sends as {}.
        return httpApi.post(url, params == null ? new Object() : params).map(new Func1<JsonElement, T>() {
            @Override
            public T call(JsonElement rawElement) {
                Gson gson = new Gson();
                T event = gson.fromJson(rawElement, eventType);
                LogUtil.e(event.getClass().getName());
                // Only rtnCode 1 passes; a reply with rtnCode 0, for example, ends the stream with
                // the server's rtnMsg.
                if (event.rtnCode != 1) {
                    throw new ApiException(event.rtnMsg);
                }
                return event;
            }
        });


    }

}
