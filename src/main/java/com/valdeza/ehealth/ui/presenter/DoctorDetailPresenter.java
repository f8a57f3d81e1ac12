package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.event.MyInfoEvent;
import com.valdeza.ehealth.model.param.UserInfoRequest;

import rx.Subscription;

/**
 * The doctor page of DocDetailActivity: the doctor's details and friend request come from
 * DoctorDynamicPresenter, plus the doctor's user record.
 */
public class DoctorDetailPresenter extends DoctorDynamicPresenter {

    public void queryDoctorDetail(long[] userIds) {
        loadExpertDetails(userIds);
    }

    public void applyAdd(String account) {
        addImFriend(account);
    }

    public void queryUser(long userId) {
        UserInfoRequest request = new UserInfoRequest();
        request.userId = userId;
        Subscription subscription = getApiClient().send("userInfoGet.mo", request, MyInfoEvent.class, this);
        subscriptions.add(subscription);
    }
}
