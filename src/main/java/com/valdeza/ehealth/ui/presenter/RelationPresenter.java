/*
 * Requests a contact's profile and relationship data, edits a relationship, loads one relationship
 * by id and loads the conversation list for an account, each adding its Subscription to
 * subscriptions. loadUserRelation runs two fetches together and merges them into a single
 * ImRelationEvent. The other methods go through getApiClient().send with this presenter as the
 * callback.
 */
package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.event.ConversationListEvent;
import com.valdeza.ehealth.event.ImRelationEvent;
import com.valdeza.ehealth.event.MyInfoEvent;
import com.valdeza.ehealth.event.RelationInfoEvent;
import com.valdeza.ehealth.event.RelationUpdateEvent;
import com.valdeza.ehealth.model.param.RelationAddRequest;
import com.valdeza.ehealth.model.param.RelationInfoRequest;
import com.valdeza.ehealth.model.param.RelationUpdateRequest;
import com.valdeza.ehealth.model.param.UserInfoRequest;
import com.valdeza.ehealth.util.EventActions;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class RelationPresenter extends BasePresenter {

    /**
     * 加载用户关系信息
     *
     * @param friendId 好友id
     */
    public void loadUserRelation(long friendId) {
        UserInfoRequest param = new UserInfoRequest();
        param.userId = friendId;

        // Observable.zip pairs the single results of both fetches, so the merged event is emitted
        // only once both have answered; the same UserInfoRequest serves both calls. Work runs on
        // the io scheduler and the result is delivered on the Android main thread, with a failure
        // reported as an ImRelationEvent error.
        Subscription subscription = Observable.zip(getApiClient().fetch("userInfoGet.mo", param,
                MyInfoEvent.class, false),
                getApiClient().fetch("imRelationGet.mo", param,
                        ImRelationEvent.class, false),
                new Func2<MyInfoEvent, ImRelationEvent, ImRelationEvent>() {
                    @Override
                    public ImRelationEvent call(MyInfoEvent f1Event, ImRelationEvent f2Event) {
                        return merge(f1Event, f2Event);
                    }

                    public ImRelationEvent merge(MyInfoEvent f1Event,
                                                 ImRelationEvent f2Event) {
                        // The relation event is returned with the profile's userObj copied into
                        // userInfo; the MyInfoEvent itself is then dropped.
                        f2Event.userInfo = f1Event.userObj;
                        return f2Event;
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(EventActions.successCallback(this), EventActions
                        .errorCallbackOfType(this, ImRelationEvent.class));
        subscriptions.add(subscription);
    }

    /**
     * 修改关系信息
     *
     * @param relId   关系id
     * @param mobile  手机号
     */
    public void updateRelation(long sortTop, long relId, long opType, String name,
                               String mobile, String mobileUrgent, String remark1) {
        RelationUpdateRequest param = new RelationUpdateRequest();
        param.relId = relId;
        param.sortTop = sortTop;
        param.opType = opType;
        param.name = name;
        param.mobile = mobile;
        param.mobileUrgent = mobileUrgent;
        // remark1 is sent as remark; every other argument, including opType and sortTop, is copied
        // unchanged.
        param.remark = remark1;
        Subscription subscription = getApiClient().send("imRelationUpdate.mo", param,
                RelationUpdateEvent.class, this);
        subscriptions.add(subscription);

    }

    /**
     * 通过id获取好友关系信息
     *
     * @param relId 好友关系id
     */
    public void loadRelationInfo(long relId) {
        RelationInfoRequest param = new RelationInfoRequest();
        param.relId = relId;
        Subscription subscription = getApiClient().send("imRelationInfoGet.mo", param,
                RelationInfoEvent.class, this);
        subscriptions.add(subscription);
    }

    public void loadConversationList(String account) {
        List<String> user = new ArrayList<>();
        // The single account is wrapped in a one-element list, the form
        // RelationAddRequest.accounts takes.
        user.add(account);
        RelationAddRequest param = new RelationAddRequest();
        param.accounts = user;
        Subscription subscription = getApiClient().send("imConversationList.mo", param,
                ConversationListEvent.class, this);
        subscriptions.add(subscription);
    }
}
