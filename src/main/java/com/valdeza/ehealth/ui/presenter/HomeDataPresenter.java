/*
 * Supplies the list of home-screen item types and starts the network requests that fill the home
 * page. The two list builders return fresh ArrayLists of HomeItem markers and touch no shared
 * state. Each load method builds a request object and passes it to getApiClient().send with an
 * endpoint name, an event class and this presenter. It then adds the returned Subscription to the
 * inherited subscriptions collection. The load calls don't depend on one another and can be made
 * in any order.
 */
package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.event.CouponUserGetEvent;
import com.valdeza.ehealth.event.DoctorListEvent;
import com.valdeza.ehealth.event.FavListsEvent;
import com.valdeza.ehealth.event.GetOrgAdvEvent;
import com.valdeza.ehealth.event.OrgGroupListEvent;
import com.valdeza.ehealth.event.PlanListEvent;
import com.valdeza.ehealth.event.SpecialServiceListEvent;
import com.valdeza.ehealth.model.entity.HomeItem;
import com.valdeza.ehealth.model.param.DoctorListRequest;
import com.valdeza.ehealth.model.param.FavListRequest;
import com.valdeza.ehealth.model.param.OrgRequest;
import com.valdeza.ehealth.model.param.PlanListRequest;
import com.valdeza.ehealth.model.param.SpecialServiceListRequest;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class HomeDataPresenter extends BasePresenter {
    /**
     * 默认的首页条目
     * @return
     */
    public List<HomeItem> getDefaultHomeItems(){
        // The list always has two entries, menu first and recommend second. Callers get a new list
        // on each call, so they can change it freely.
        List<HomeItem> items = new ArrayList<>();
        items.add(new HomeItem(HomeItem.TYPE_HOME_MENU));
        items.add(new HomeItem(HomeItem.TYPE_RECOMMEND));
        return items;
    }

    public List<HomeItem> getHomeItems(long homePageType){
        List<HomeItem> items = new ArrayList<>();
        // Only the value 1 adds the sign item; any other page type gives an empty list.
        if (homePageType == 1L){
            items.add(new HomeItem(HomeItem.TYPE_SIGN));
        }
        return items;
    }

    public void loadDeptList(long orgId){
        OrgRequest request = new OrgRequest(orgId);
        Subscription subscription = getApiClient().send("deptList.mo", request, OrgGroupListEvent.class, this);
        subscriptions.add(subscription);
    }

    public void loadSpecialServices(long orgId){
        SpecialServiceListRequest request = new SpecialServiceListRequest();
        request.orgId = orgId;
        // Asks for the first page, with two entries.
        request.pageNum = 1;
        request.pageSize = 2;
        Subscription subscription = getApiClient().send("servInfoList.mo", request, SpecialServiceListEvent.class, this);
        subscriptions.add(subscription);
    }

    public void loadOrgAdvs(long orgId) {
        subscriptions.add(getApiClient().send("orgAdvList.mo",
                new OrgRequest(orgId),
                GetOrgAdvEvent.class,
                this));
    }

    public void loadFavLists(long userId, long orgId){
        FavListRequest request = new FavListRequest(userId,orgId);
        Subscription subscription = getApiClient().send("myFavList.mo", request, FavListsEvent.class, this);
        subscriptions.add(subscription);
    }

    public void loadDoctors(long orgId){
        DoctorListRequest request = new DoctorListRequest();
        request.orgId = orgId;
        // Asks for the first page of three doctors; sortType 5 is sent as given.
        request.pageSize = 3;
        request.pageNum = 1;
        request.sortType = 5;
        Subscription subscription = getApiClient().send("doctorList.mo", request, DoctorListEvent.class, this);
        subscriptions.add(subscription);
    }

    public void loadPlans(long orgId){
        PlanListRequest request = new PlanListRequest();
        request.pageNum = 1;
        request.pageSize = 2;
        request.orgId = orgId;
        // An orgId of 0 changes both the filter flag and the sort. A nonzero id sets isUserOrg to
        // 1 with sortType 2; zero sets isOk to 1 with sortType 1. In both cases the first page of
        // two plans is requested.
        if (orgId != 0){
            request.isUserOrg = 1;
            request.sortType = 2;
        }else {
            request.isOk = 1;
            request.sortType = 1;
        }
        Subscription subscription = getApiClient().send("planList.mo", request, PlanListEvent.class, this);
        subscriptions.add(subscription);
    }

    public void loadCoupons() {
        // The request argument is null, so only the endpoint name, the event class and this
        // presenter go to send.
        Subscription subscription = getApiClient().send("coupUserNewGet.mo", null, CouponUserGetEvent.class, this);
        subscriptions.add(subscription);
    }
}
