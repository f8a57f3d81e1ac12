/*
 * Wraps network observables for login, dictionary lists and disease lists with local caching, and
 * keeps the current user in the shared database. Each network result is mapped on an IO thread,
 * where it is written to cache first, and is then delivered on the main thread through
 * EventActions callbacks. Dictionaries for tab 1005 are cached in the per-user database through
 * AreaDictDao, and disease lists of type 0 in a sick.json file. For those two cases the cache is
 * read first, and the network observable is subscribed only when the cache is empty.
 */
package com.valdeza.ehealth.model.service;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.event.DictListEvent;
import com.valdeza.ehealth.event.LoginEvent;
import com.valdeza.ehealth.event.SickListEvent;
import com.valdeza.ehealth.model.database.AreaDictDao;
import com.valdeza.ehealth.model.database.DbManagerHolder;
import com.valdeza.ehealth.model.entity.Dict;
import com.valdeza.ehealth.model.entity.Sick;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.network.api.EventCallback;
import com.valdeza.ehealth.util.EventActions;
import com.valdeza.ehealth.util.FileUtil2;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.DbException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AccountService {

    /**
     * The map step runs on an IO thread before the callback fires on the main thread. So when the
     * callback runs, ISATApplication already holds the new user if tid was not null, although the
     * database write may still be in progress.
     */
    public Subscription login(final String account, final String pwd, Observable<LoginEvent> observable, EventCallback callback) {
        return observable.map(new Func1<LoginEvent, LoginEvent>() {
            @Override
            public LoginEvent call(LoginEvent event) {
                handleLogin(event);
                return event;
            }

            public LoginEvent handleLogin(LoginEvent event) {
                // The disease cache is removed on every login, so the next loadSickList with type
                // 0 goes to the network and rewrites the file.
                deleteSickCache();
                // userObj is used without a null check; a null here throws inside map and ends in
                // the error callback.
                UserInfo userInfo = event.userObj;
                userInfo.tid = event.tid;
                userInfo.imUserSign = event.imUserSign;
                // With an empty pwd, account and pwd are left as the event supplied them.
                if (!TextUtils.isEmpty(pwd)) {
                    userInfo.pwd = pwd;
                    userInfo.account = account;
                }
                saveUser(userInfo);
                return event;
            }
        }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(EventActions.successCallback(callback),
                        EventActions.errorCallbackOfType(callback, LoginEvent.class));
    }

    private void deleteSickCache() {
        // Same file name that loadSickList reads and cacheSickList writes.
        File file = new File(FileUtil2.getPath("sick.json"));
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Returns without doing anything when user or its tid is null. Otherwise the in-memory user is
     * set right away on the calling thread, and the database write follows on an IO thread.
     */
    public void saveUser(final UserInfo user) {
        if (user == null) {
            return;
        }
        if (user.tid == null) {
            return;
        }
        ISATApplication.getInstance().setUserInfo(user);
        // just("") only serves to run the action once on an IO thread; the emitted value is
        // ignored.
        Observable.just("").subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribe(
                        new Action1<Object>() {
                            @Override
                            public void call(Object o) {
                                try {
                                    DbManager dbManager = DbManagerHolder.getInstance(true).getDbManager();


                                    // loadUser returns the most recently updated stored user. Its
                                    // imUserSign is copied when the new object has none, so a
                                    // login whose event omits the sign keeps the earlier one.
                                    UserInfo userInfo = loadUser();
                                    if (TextUtils.isEmpty(user.imUserSign) && userInfo != null) {
                                        String imUserSign = userInfo.imUserSign;
                                        if (!TextUtils.isEmpty(imUserSign)) {
                                            user.imUserSign = imUserSign;
                                        }
                                    }
                                    // loadUser sorts on timeUpdate, so stamping it here makes this
                                    // user the one loadUser returns next.
                                    user.timeUpdate = new Date().getTime();
                                    dbManager.saveOrUpdate(user);

                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable o) {
                                onError(o);
                            }

                            public void onError(Throwable throwable) {
                            }
                        }
                );
    }

    public void clearUser() {
        // Deletes every UserInfo row from the shared database on an IO thread and returns at once;
        // errors are only printed.
        Observable.just("").subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        try {
                            DbManager dbManager = DbManagerHolder.getInstance(true).getDbManager();
                            dbManager.delete(UserInfo.class);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable o) {
                        onError(o);
                    }

                    public void onError(Throwable e) {
                    }
                });
    }

    //can not in UI Thread
    public UserInfo loadUser() {
        UserInfo userInfo = null;
        try {
            DbManager dbManager = DbManagerHolder.getInstance(true).getDbManager();
            // Passing true sorts timeUpdate in descending order, so findFirst gives the user saved
            // most recently by saveUser. The result is null when the table is empty or the query
            // fails.
            userInfo = dbManager
                    .selector(UserInfo.class)
                    .orderBy("timeUpdate", true)
                    .findFirst();

        } catch (DbException e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    public void loadDictList(final Observable<DictListEvent> observable, final EventCallback callback, final long tabId) {
        // Tab 1005 tries the stored dictionaries first. When they exist, the callback gets a
        // locally built event with this tabId, and the network observable is never subscribed.
        // When none are stored, cacheDictList takes over. Any other tab goes straight to the
        // network.
        if (tabId == 1005L) {
            Observable.create(new Observable.OnSubscribe<DictListEvent>() {
                @Override
                public void call(Subscriber<? super DictListEvent> subscriber) {
                    readDicts(subscriber);
                }

                public void readDicts(Subscriber<? super DictListEvent> subscriber) {
                    LogUtil.e(Thread.currentThread().getName() + "dictList");
                    ArrayList<Dict> dictList = AreaDictDao.newInstance().loadDicts();
                    if (dictList == null || dictList.size() == 0) {
                        // null marks an empty cache, and handleDictEvent turns it into a network
                        // request.
                        subscriber.onNext(null);
                    } else {
                        DictListEvent dictListEvent = new DictListEvent(1000);
                        dictListEvent.tabId = tabId;
                        dictListEvent.dictList = dictList;
                        subscriber.onNext(dictListEvent);
                    }
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<DictListEvent>() {
                        @Override
                        public void call(DictListEvent event) {
                            handleDictEvent(event);
                        }

                        public void handleDictEvent(DictListEvent event) {
                            if (event == null) {
                                cacheDictList(observable, callback, tabId);
                            } else {
                                if (callback != null) {
                                    callback.onSuccess(event);
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable o) {
                            onError(o);
                        }

                        // Unlike loadSickList, a read error here does not fall back to the
                        // network; the error is ignored.
                        public void onError(Throwable e) {
                        }

                    });
        } else {
            cacheDictList(observable, callback, tabId);
        }
    }

    /**
     * Subscribes to the network observable. For tab 1005 the result goes to saveDicts, which
     * queues its own IO task, so the callback may run before the rows are stored. A null dictList
     * leaves the table unchanged.
     */
    private void cacheDictList(final Observable<DictListEvent> observable, final EventCallback callback, final long tabId) {
        observable.map(new Func1<DictListEvent, DictListEvent>() {
            @Override
            public DictListEvent call(DictListEvent event) {
                saveDictsIfNeeded(event);
                return event;
            }

            public DictListEvent saveDictsIfNeeded(DictListEvent event) {
                if (tabId == 1005L) {
                    AreaDictDao.newInstance().saveDicts(event.dictList);
                }
                return event;
            }
        }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(EventActions.successCallbackWithTab(tabId, callback),
                        EventActions.errorCallbackWithTab(new DictListEvent(), tabId, callback));
    }

    public void loadSickList(final Observable<SickListEvent> observable, final long type, final EventCallback callback) {
        // Type 0 reads sick.json first and returns its parsed list without a network call. A
        // missing file, an empty list, or any read or parse error leads to cacheSickList. Other
        // types always go to the network and are never written to the file.
        if (type == 0) {
            Observable.create(new Observable.OnSubscribe<SickListEvent>() {
                @Override
                public void call(Subscriber<? super SickListEvent> subscriber) {
                    readSicks(subscriber);
                }

                public void readSicks(Subscriber<? super SickListEvent> subscriber) {
                    LogUtil.e(Thread.currentThread().getName() + "diseaseList");
                    File sickFile = new File(FileUtil2.getPath("sick.json"));
                    ArrayList<Sick> dataList = null;
                    if (sickFile.exists()) {
                        String json = FileUtil2.readText(sickFile);
                        // Gson needs the TypeToken to keep Sick as the element type; a plain
                        // ArrayList class would yield untyped maps.
                        dataList = new Gson().fromJson(
                                json,
                                new TypeToken<ArrayList<Sick>>() {
                                }.getType());
                    }
                    if (dataList == null || dataList.size() == 0) {
                        subscriber.onNext(null);
                    } else {
                        SickListEvent sickListEvent = new SickListEvent(1000);
                        sickListEvent.dataList = dataList;
                        subscriber.onNext(sickListEvent);
                    }
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<SickListEvent>() {
                        @Override
                        public void call(SickListEvent event) {
                            handleSickEvent(event);
                        }

                        public void handleSickEvent(SickListEvent event) {
                            if (event == null) {
                                cacheSickList(observable, type, callback);
                            } else {
                                if (callback != null) {
                                    callback.onSuccess(event);
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable o) {
                            onError(o);
                        }

                        public void onError(Throwable e) {
                            // A read or parse failure falls back to the network in the same way as
                            // an empty cache.
                            cacheSickList(observable, type, callback);
                        }

                    });
        } else {
            cacheSickList(observable, type, callback);
        }
    }

    private void cacheSickList(final Observable<SickListEvent> observable, final long type, final EventCallback callback) {
        observable.map(new Func1<SickListEvent, SickListEvent>() {
            @Override
            public SickListEvent call(SickListEvent event) {
                saveSickCache(event);
                return event;
            }

            public SickListEvent saveSickCache(SickListEvent event) {
                // Only type 0 is written to sick.json, replacing the previous content. The write
                // happens on the IO thread before the callback runs, and login deletes this file.
                if (type == 0) {
                    ArrayList<Sick> dataList = event.dataList;
                    String sicksJson = new Gson().toJson(dataList);
                    FileUtil2.writeBytes(sicksJson.getBytes(), "sick.json");
                }
                return event;
            }
        }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(EventActions.successCallback(callback),
                        EventActions.errorCallback(new SickListEvent(), callback));
    }

}
