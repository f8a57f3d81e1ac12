/*
 * Loads doctor and team lists: inquiry doctors and signed teams with no parameters, recommended
 * doctors by longitude, latitude and region code, and recommended teams by longitude and latitude.
 * Each reply is posted as its own event type through BasePresenter, and onDestroy cancels any
 * pending request.
 */
package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.event.InquiryEvent;
import com.valdeza.ehealth.event.InquiryTeamEvent;
import com.valdeza.ehealth.event.RecommendDoctorEvent;
import com.valdeza.ehealth.event.RecommendTeamEvent;
import com.valdeza.ehealth.model.param.RecommendRequest;

import rx.Subscription;

public class RecommendPresenter extends BasePresenter {

    public void loadInquiryDoctors() {
        Subscription subscription = getApiClient().send("inquiryDoctorList.mo", null, InquiryEvent.class, this);
        subscriptions.add(subscription);
    }

    public void loadRecommendDoctors(String lng, String lat, String cityCode) {
        RecommendRequest param = new RecommendRequest();
        // Coordinates are passed as strings, and cityCode is sent as regCode.
        param.lat = lat;
        param.lng = lng;
        param.regCode = cityCode;
        Subscription subscription = getApiClient().send("recommendDoctorList.mo", param, RecommendDoctorEvent.class, this);
        subscriptions.add(subscription);
    }

    public void loadSignTeams() {
        Subscription subscription = getApiClient().send("signTeamList.mo", null, InquiryTeamEvent.class, this);
        subscriptions.add(subscription);
    }

    public void loadRecommendTeams(String lng, String lat) {
        RecommendRequest param = new RecommendRequest();
        // Unlike the doctor request, no region code is sent for teams.
        param.lat = lat;
        param.lng = lng;
        Subscription subscription = getApiClient().send("recommendTeamList.mo", param, RecommendTeamEvent.class, this);
        subscriptions.add(subscription);
    }

}
