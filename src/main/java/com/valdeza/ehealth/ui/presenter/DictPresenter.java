/*
 * Fetches a dictionary list from dictList.mo and caches each entry in app preferences, with its
 * dictId as a string key and its dictNames as the value. loadDicts builds the request and passes
 * the observable, this presenter and the upId to AccountService. onSuccess and onFailure forward
 * the event to callback only when one is set.
 */
package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.DictListEvent;
import com.valdeza.ehealth.model.entity.Dict;
import com.valdeza.ehealth.model.param.DictListRequest;
import com.valdeza.ehealth.model.service.AccountService;
import com.valdeza.ehealth.network.api.EventCallback;
import com.valdeza.ehealth.util.PrefsUtils;

import java.util.List;

import rx.Observable;

public class DictPresenter extends BasePresenter{

    AccountService dictModel = new AccountService();
    EventCallback callback;

    public void loadDicts() {
        DictListRequest request = new DictListRequest();
        request.upId = 2008101L;

        Observable<DictListEvent> dictListEventObservable = getApiClient().fetch("dictList.mo",
                request, DictListEvent.class, false);
        dictModel.loadDictList(dictListEventObservable, this, request.upId);
    }

    @Override
    public void onSuccess(BaseEvent event) {
        // The cast assumes every success event reaching this presenter is a DictListEvent.
        List<Dict> dicts = ((DictListEvent) event).dictList;
        if (dicts != null) {
            for (Dict dict : dicts) {
                  // Entries are written one by one, so when a dictId appears twice, the later
                  // entry's names replace the earlier ones under that key.
                  PrefsUtils.savePref(ISATApplication.getInstance(), String.valueOf(dict.dictId), dict.dictNames);
            }
        }
        if (callback != null) {
            callback.onSuccess(event);
        }
    }

    @Override
    public void onFailure(BaseEvent event) {
        if (callback != null) {
            callback.onFailure(event);
        }
    }
}
