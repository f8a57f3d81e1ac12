/*
 * Sends requests to add perMind entries, page through them and fetch expert details, and keeps the
 * pages loaded so far in mindList. loadMindList records whether the call is a refresh and requests
 * the stored pageNum, or page 1 on refresh. When a MindListEvent arrives, onSuccess merges that
 * page into mindList and rewrites the event, so listeners receive the whole accumulated list.
 * pageNum, refresh and mindList are shared by the request and reply paths, so each reply is
 * handled under the refresh flag of the latest load call.
 */
package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.DoctorDetailEvent;
import com.valdeza.ehealth.event.MindAddEvent;
import com.valdeza.ehealth.event.MindListEvent;
import com.valdeza.ehealth.model.entity.PerMindInfo;
import com.valdeza.ehealth.model.param.DoctorDetailRequest;
import com.valdeza.ehealth.model.param.MindAddRequest;
import com.valdeza.ehealth.model.param.MindListRequest;
import com.valdeza.ehealth.util.DateUtil2;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * perMind 相关请求的 Presenter
 */
public class MindPresenter extends BasePresenter {
    /**
     * Next page to request; it starts at 1 and advances by one for each page received.
     */
    int pageNum = 1;
    boolean refresh;

    List<PerMindInfo> mindList = new ArrayList<>();

    public void addMind(long drnsId, long orgId, long mindType, String mindDesp, String mindMoney){
        MindAddRequest request = new MindAddRequest();
        request.drId = drnsId;
        request.mindDesp = mindDesp;
        request.mindMoney = mindMoney;
        request.timeCommit = DateUtil2.getCurrentDateTime();
        request.orgId = orgId;
        request.mindType = mindType;
        Subscription subscription = getApiClient().send("perMindAdd.mo", request, MindAddEvent.class, this);
        subscriptions.add(subscription);
    }

    public void refreshMinds(boolean refresh) {
        // Passing 0 leaves drId unset, so the list is not filtered by doctor.
        loadMindList(0L, refresh);
    }

    public void loadMindList(long drnsId, boolean refresh){
        this.refresh = refresh;
        MindListRequest request = new MindListRequest();
        if(drnsId != 0)
            request.drId = drnsId;
        request.pageNum = pageNum;
        if(refresh) {
            request.pageNum = 1;
        }
        Subscription subscription = getApiClient().send("perMindList.mo", request, MindListEvent.class, this);
        subscriptions.add(subscription);
    }

    public void getDoctorDetail(long[] userIds) {
        DoctorDetailRequest request = new DoctorDetailRequest();
        request.userIds = userIds;
        Subscription subscription = getApiClient().send("expertDetailGet.mo", request, DoctorDetailEvent.class, this);
        subscriptions.add(subscription);
    }

    @Override
    public void onSuccess(BaseEvent baseEvent) {
        if (baseEvent instanceof MindListEvent) {
            MindListEvent mindListEvent = (MindListEvent) baseEvent;
            appendMindPage(mindListEvent);
        }
        super.onSuccess(baseEvent);
    }

    /**
     * A refresh empties mindList and resets pageNum to 1 before the increment, so the request
     * after a refresh asks for page 2.
     */
    private void appendMindPage(MindListEvent mindListEvent) {
        List<PerMindInfo> list = mindListEvent.dataList;
        if (refresh) {
            mindList.clear();
            pageNum = 1;
        }
        pageNum++;
        if (list != null) {
            if (list.size() > 0) {
                mindList.addAll(list);
            }
        }
        // end is set only when the accumulated count equals the server total; with a total of 25
        // delivered as 10, 10 and 5, it becomes true on the third page.
        mindListEvent.end = (mindList.size() == mindListEvent.total);
        // The event carries the shared mindList itself, so later pages change the list a listener
        // already holds.
        mindListEvent.dataList = mindList;
    }

}
