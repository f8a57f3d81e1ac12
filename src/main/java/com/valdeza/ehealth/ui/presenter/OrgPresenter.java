/*
 * Loads organisation lists (nearby, signed, searched and favourites) and shares an organisation to
 * IM. Signed and search results share one paging state: pageNum, refresh and the accumulated orgs
 * list. onSuccess updates that state through appendOrgs before passing the event on with the whole
 * list. Favourites arrive as a FavListsEvent and are rebuilt into one final OrgListEvent that
 * replaces the original.
 */
package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.FavListsEvent;
import com.valdeza.ehealth.event.ImShareEvent;
import com.valdeza.ehealth.event.NearByOrgEvent;
import com.valdeza.ehealth.event.OrgListEvent;
import com.valdeza.ehealth.model.entity.news.OrgInfo;
import com.valdeza.ehealth.model.param.FavListRequest;
import com.valdeza.ehealth.model.param.ImShareRequest;
import com.valdeza.ehealth.model.param.NearByRequest;
import com.valdeza.ehealth.model.param.OrgListRequest;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class OrgPresenter extends BasePresenter {

    private int pageNum = 1;
    /**
     * Holds organisations accumulated since the last refresh. Responses to both signed and search
     * requests append to it unless refresh is set.
     */
    List<OrgInfo> orgs = new ArrayList<>();
    /**
     * Set by the most recent load call and read when the response arrives.
     */
    boolean refresh;

    public void loadNearbyOrgs(double lat, double lng){
        NearByRequest request = new NearByRequest(lat, lng);
        // Integer.MAX_VALUE as the page size asks for every nearby result in one response.
        request.pageSize = Integer.MAX_VALUE;
        Subscription subscription = getApiClient().send(
                "nearbyOrgList.mo", request,
                NearByOrgEvent.class, this);
        subscriptions.add(subscription);
    }

    public void loadSignOrgs(boolean refresh, double lat, double lng) {
        this.refresh = refresh;
        NearByRequest request = new NearByRequest(lat, lng);
        // A refresh always asks for the first page; otherwise the pageNum counter is sent.
        request.pageNum = pageNum;
        if (refresh) {
            request.pageNum = 1;
        }
        Subscription subscription = getApiClient().send(
                "signOrgList.mo", request,
                OrgListEvent.class, this);
        subscriptions.add(subscription);
    }

    public void searchOrgs(boolean refresh, long orgType, long regCode, String key) {
        this.refresh = refresh;
        OrgListRequest request = new OrgListRequest();
        request.pageNum = pageNum;
        request.regCode = regCode;
        request.orgType = orgType;
        request.key = key;
        if (refresh) {
            request.pageNum = 1;
        }

        Subscription subscription = getApiClient().send(
                "orgSearch.mo", request,
                OrgListEvent.class, this);
        subscriptions.add(subscription);
    }

    @Override
    public void onSuccess(BaseEvent event) {
        if (event instanceof OrgListEvent) {
            OrgListEvent orgListEvent = (OrgListEvent) event;
            // A response fills either orgList or dataList. orgList is used whenever it is
            // non-null.
            List<OrgInfo> orgInfos = orgListEvent.orgList == null ? orgListEvent.dataList : orgListEvent.orgList;
            // appendOrgs returns the end flag, which is true for an empty page or one with fewer
            // than 10 items.
            orgListEvent.end = appendOrgs(orgInfos);
            // The event is handed on with the whole accumulated list in place of this page alone.
            orgListEvent.orgList = orgs;
        } else if (event instanceof FavListsEvent) {
            FavListsEvent favListsEvent = (FavListsEvent) event;
            // Favourites come in one unpaged response. The rebuilt event is therefore marked
            // final, points back at this presenter, and replaces the original before the base
            // class sees it. Paging state is untouched.
            OrgListEvent orgListEvent = new OrgListEvent(1000);
            orgListEvent.end=true;
            orgListEvent.presenter = this;
            orgListEvent.orgList = favListsEvent.orgList;
            event = orgListEvent;
        }
        super.onSuccess(event);
    }

    private boolean appendOrgs(List<OrgInfo> orgs1) {
        if (refresh) {
            orgs.clear();
            pageNum = 1;
        }
        // The counter moves forward once per response. A refresh response leaves it at 2, and each
        // later page adds one.
        pageNum++;
        if (orgs1 != null && orgs1.size() > 0) {
            orgs.addAll(orgs1);
            // Only a full page of 10 reports that more may follow.
            return orgs1.size() == 10 ? false : true;
        } else {
            return true;
        }
    }

    public void loadFavLists() {
        // Both ids are fixed request values. The FavListsEvent that comes back is rebuilt in
        // onSuccess.
        FavListRequest request = new FavListRequest(1014102L, 1000100103L);
        Subscription subscription = getApiClient().send(
                "myFavList.mo", request,
                FavListsEvent.class, this);
        subscriptions.add(subscription);
    }

    public void shareToIm(long orgId, String accountTo) {
        ImShareRequest shareRequest = new ImShareRequest();
        shareRequest.id = orgId;
        shareRequest.accountTo = accountTo;
        // The organisation share sends shareType 102, where the plan share in PlanPresenter sends
        // 103.
        shareRequest.shareType = 102L;

        Subscription subscription = getApiClient().send(
                "imShare.mo", shareRequest,
                ImShareEvent.class, this);
        subscriptions.add(subscription);
    }
}
