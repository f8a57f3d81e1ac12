package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.event.DictListEvent;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.model.service.AccountService;
import com.valdeza.ehealth.network.api.EventCallback;

import rx.Observable;

/**
 * The user presenter's view of the local store; AccountService does the work.
 */
class UserCache {

    /**
     * Deletes the saved user from the local database.
     */
    static void clearUserInfoCache() {
        new AccountService().clearUser();
    }

    /**
     * Saves the user (ignored without a tid) and makes it the application's current user.
     */
    static void saveUserInfo(UserInfo userInfo) {
        new AccountService().saveUser(userInfo);
    }

    /**
     * Area dictionaries (tabId 1005) come from the local database when cached; every other list
     * comes from observable. The result reaches callback tagged with tabId.
     */
    static void loadDictList(Observable<DictListEvent> observable, EventCallback callback, long tabId) {
        new AccountService().loadDictList(observable, callback, tabId);
    }
}
