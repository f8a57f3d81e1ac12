/*
 * Manages the items of one sign. It loads them grouped by date, loads team doctors and pack items
 * for pickers, and updates or deletes single items. Item-list replies are cached in signItemMap in
 * reply order, and getSignDates and getSignItemLists read that cache as two index-aligned lists.
 * When an item is updated with local images, the images are first encoded on an IO thread and the
 * update is sent afterwards. The conversion methods store their input lists in the public userList
 * and packItemList fields, so the caller can read the full records again after choosing a Dict.
 */
package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.PackItemListEvent;
import com.valdeza.ehealth.event.SignItemDelEvent;
import com.valdeza.ehealth.event.SignItemListEvent;
import com.valdeza.ehealth.event.SignItemUpdateEvent;
import com.valdeza.ehealth.event.TeamDoctorEvent;
import com.valdeza.ehealth.model.entity.Dict;
import com.valdeza.ehealth.model.entity.sign.DateSignItem;
import com.valdeza.ehealth.model.entity.sign.PackInfo;
import com.valdeza.ehealth.model.entity.sign.PackItemInfo;
import com.valdeza.ehealth.model.entity.sign.SignItemInfo;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.model.param.PackItemRequest;
import com.valdeza.ehealth.model.param.SignItemDelRequest;
import com.valdeza.ehealth.model.param.SignItemRequest;
import com.valdeza.ehealth.model.param.SignItemUpdateRequest;
import com.valdeza.ehealth.model.param.TeamDoctorRequest;
import com.valdeza.ehealth.util.BitmapUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SignItemPresenter extends BasePresenter {

    /**
     * Keyed by each group's time string; LinkedHashMap keeps the reply's order, so dates and item
     * lists stay in step.
     */
    private Map<String, List<SignItemInfo>> signItemMap = new LinkedHashMap<>();
    //已配置的团队人员
    public List<UserInfo> userList;
    //医护包的项目列表
    public List<PackItemInfo> packItemList;

    /**
     * Answers with a SignItemListEvent, which onSuccess loads into signItemMap before passing it
     * on.
     */
    public void loadSignItems(int signType, long signId) {
        SignItemRequest request = new SignItemRequest();
        request.type = signType;
        request.signId = signId;


        Subscription subscription = getApiClient().send("signItemList.mo", request,
                SignItemListEvent.class, this);
        subscriptions.add(subscription);
    }

    @Override
    public void onSuccess(BaseEvent event) {
        if (event instanceof SignItemListEvent) {
            // Cleared on every item-list reply, so an empty or null dataList leaves no dates at
            // all. A repeated time replaces the earlier group's items but keeps its first
            // position.
            signItemMap.clear();
            SignItemListEvent signItemListEvent = (SignItemListEvent) event;
            List<DateSignItem> signItemList = signItemListEvent.dataList;

            if (signItemList != null && signItemList.size() > 0) {
                for (DateSignItem signItem : signItemList) {
                    signItemMap.put(signItem.time, signItem.signItemList);
                }
            }
        }

        super.onSuccess(event);
    }

    /**
     * Returns copies; the list at index i of getSignItemLists belongs to the date at index i here.
     */
    public List<String> getSignDates() {
        return new ArrayList<>(signItemMap.keySet());
    }

    public List<List<SignItemInfo>> getSignItemLists() {
        return new ArrayList<>(signItemMap.values());
    }

    /**
     * Answers with a TeamDoctorEvent.
     */
    public void loadTeamDoctors(long signId) {
        TeamDoctorRequest request = new TeamDoctorRequest();
        request.signId = signId;

        Subscription subscription = getApiClient().send("signTeamUserList.mo", request,
                TeamDoctorEvent.class, this);
        subscriptions.add(subscription);

    }

    /**
     * Stores userList as given, including null, then maps each user to a Dict holding userId,
     * doctor name and name; null or empty input gives an empty list.
     */
    public List<Dict> toUserDicts(List<UserInfo> userList) {
        this.userList = userList;
        List<Dict> dicts = new ArrayList<>();

        if (userList != null && userList.size() > 0) {
            for (UserInfo userInfo : userList) {
                Dict dict = new Dict();
                dict.dictId = userInfo.userId;
                dict.dictName = userInfo.getDocName();
                dict.dictNames = userInfo.getName();
                dicts.add(dict);
            }
        }
        return dicts;
    }

    /**
     * Stores the whole list in packItemList, but returns Dicts only for items of the given packId,
     * with isHome carried in upId.
     */
    public List<Dict> toPackItemDicts(List<PackItemInfo> packItemList, long packId) {
        this.packItemList = packItemList;
        List<Dict> dicts = new ArrayList<>();

        if (packItemList != null && packItemList.size() > 0) {
            for (PackItemInfo packItemInfo : packItemList) {
                if(packId!=packItemInfo.packId){
                    continue;
                }
                Dict dict = new Dict();
                dict.dictId = packItemInfo.itemId;
                dict.dictName = packItemInfo.itemName;
                dict.upId = packItemInfo.isHome;
                dicts.add(dict);
            }
        }
        return dicts;
    }

    /**
     * mediaList holds local image paths to encode and must not be null, while urlList is passed
     * through unchanged. With no media, the update is sent at once on the calling thread with a
     * null image list.
     */
    public void updateSignItem(final int signType, final long signId, final long itemId,
                               final long itemIndex, final long exeUserId, final String exeTime,
                               final String exeDesp, final List<String> mediaList, final List<String> urlList, final long isHome) {

        if (mediaList.size() > 0) {
            Subscription encodeSubscription = Observable.create(new Observable.OnSubscribe<List<String>>() {
                @Override
                public void call(Subscriber<? super List<String>> subscriber) {
                    List<String> imgStrList = new ArrayList<>();

                    for (String img : mediaList) {
                        String imgStr = BitmapUtil.encodeImage(img);

                        imgStrList.add(imgStr);
                    }
                    subscriber.onNext(imgStrList);
                }
            }).subscribeOn(Schedulers.io()).subscribe(new Action1<List<String>>() {
                @Override
                public void call(List<String> imgStrList) {
                    sendSignItemUpdate(signType, signId, itemId, itemIndex
                            , exeUserId, exeTime, exeDesp, imgStrList, urlList, isHome);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // The failure event, tagged with this presenter and eventType 1001, goes to
                    // onFailure, and no update is sent.
                    SignItemUpdateEvent event = new SignItemUpdateEvent();
                    event.presenter = SignItemPresenter.this;
                    event.eventType = 1001;
                    onFailure(event);
                }
            });
            subscriptions.add(encodeSubscription);
        } else {
            sendSignItemUpdate(signType, signId, itemId, itemIndex
                    , exeUserId, exeTime, exeDesp, null, urlList, isHome);
        }
    }

    /**
     * signType 1 fills planDr and planTime; any other value fills exeDr and exeTime with the same
     * user id and time. Answers with a SignItemUpdateEvent.
     */
    public void sendSignItemUpdate(int signType, long signId, long itemId, long itemIndex, long exeUserId,
                                   String exeTime, String exeDesp, List<String> imgList, List<String> urlList, long isHome) {
        SignItemUpdateRequest request = new SignItemUpdateRequest();
        request.isHome = isHome;
        request.signId = signId;
        request.itemId = itemId;
        request.itemIndex = itemIndex;
        if (signType == 1) {
            request.planDr = exeUserId;
            request.planTime = exeTime;
        } else {
            request.exeDr = exeUserId;
            request.exeTime = exeTime;
        }
        request.exeDesp = exeDesp;
        request.imgList = imgList;
        request.urlList = urlList;
        Subscription subscription = getApiClient().send("signItemUpdate.mo", request,
                SignItemUpdateEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * Joins the ids into one comma-separated string; for example, {3, 7} becomes "3,7" once the
     * trailing comma is cut. packIds must hold at least one id, because with none substring(0, -1)
     * throws.
     */
    public void loadPackItems(long[] packIds) {
        StringBuilder packIdsText = new StringBuilder();
        for (long packId : packIds) {
            packIdsText.append(packId + ",");
        }
        PackItemRequest request = new PackItemRequest(packIdsText.substring(0, packIdsText.length() - 1));
        Subscription subscription = getApiClient().send("packItemList.mo", request,
                PackItemListEvent.class, this);
        subscriptions.add(subscription);
    }

    /**
     * Returns ptName + packName of the first pack with this id, or an empty string when none
     * matches.
     */
    public String getPackName(long packId, List<PackInfo> signPackList) {
        if (signPackList != null && signPackList.size() > 0) {
            for (PackInfo packInfo : signPackList) {
                if (packId == packInfo.packId) {
                    return packInfo.ptName + packInfo.packName;
                }
            }
        }
        return "";
    }

    /**
     * Creates one Dict per pack, named ptName + packName with packId as dictId, for choosing a
     * pack.
     */
    public List<Dict> toPackDicts(List<PackInfo> signPackList) {
        List<Dict> dictList = new ArrayList<>();
        if (signPackList != null && signPackList.size() > 0) {
            for (PackInfo packInfo : signPackList) {
                Dict dict = new Dict();
                dict.dictName = packInfo.ptName + packInfo.packName;
                dict.dictId = packInfo.packId;
                dictList.add(dict);
            }
        }
        return dictList;
    }

    /**
     * Answers with a SignItemDelEvent.
     */
    public void deleteSignItem(long itemId, long signId, long itemIndex) {
        SignItemDelRequest request = new SignItemDelRequest();
        request.itemId = itemId;
        request.itemIndex = itemIndex;
        request.signId = signId;

        Subscription subscription = getApiClient().send("signItemDel.mo", request,
                SignItemDelEvent.class, this);
        subscriptions.add(subscription);
    }
}
