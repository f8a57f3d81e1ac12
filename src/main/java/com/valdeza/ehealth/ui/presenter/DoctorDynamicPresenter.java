/*
 * Sends the requests behind a doctor's or organization's page and pages through a list of dynamic
 * entries. Each request method fills a request object, sends it through getApiClient().send with
 * an endpoint name, the event class the reply becomes and this presenter as callback, and adds the
 * returned Subscription to the inherited subscriptions so it can be managed with the presenter.
 * Replies come back through onSuccess, where a DynamicListEvent is first merged into the
 * accumulated dynamics list and then passed on to super.onSuccess. The paging fields pageNum,
 * dynamics and refresh are changed only inside handleDynamics.
 */
package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.event.AuthorOrgEvent;
import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.DoctorDetailEvent;
import com.valdeza.ehealth.event.DrawDocListEvent;
import com.valdeza.ehealth.event.DynamicListEvent;
import com.valdeza.ehealth.event.IMApplyAddEvent;
import com.valdeza.ehealth.event.OrderEvaluatedEvent;
import com.valdeza.ehealth.event.OrgDataEvent;
import com.valdeza.ehealth.event.PreRegistAddEvent;
import com.valdeza.ehealth.event.ServiceListEvent;
import com.valdeza.ehealth.event.SpecialServiceListEvent;
import com.valdeza.ehealth.model.entity.doctor.DynamicData;
import com.valdeza.ehealth.model.param.AuthorOrgInfoRequest;
import com.valdeza.ehealth.model.param.DoctorDetailRequest;
import com.valdeza.ehealth.model.param.DrawListRequest;
import com.valdeza.ehealth.model.param.IMApplyRequest;
import com.valdeza.ehealth.model.param.NoticeRequest;
import com.valdeza.ehealth.model.param.OrderEvaluatedRequest;
import com.valdeza.ehealth.model.param.PreRegistAddRequest;
import com.valdeza.ehealth.model.param.ServiceListRequest;
import com.valdeza.ehealth.model.param.SpecialServiceListRequest;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class DoctorDynamicPresenter extends BasePresenter {
    /**
     * Next page number: it starts at 1, is reset to 1 on refresh and then increased once for each
     * handled list event, so it is 2 after the first page.
     */
    private int pageNum = 1;
    /**
     * Rows gathered across pages; each handled event has its dataList replaced by this same list
     * object.
     */
    private List<DynamicData> dynamics = new ArrayList<>();
    /**
     * When true, handleDynamics discards the gathered rows before adding the new page.
     */
    boolean refresh;

    public void addPreRegist(long drId) {
        PreRegistAddRequest param = new PreRegistAddRequest();
        param.drId = drId;
        Subscription subscription = getApiClient().send("perRegistAdd.mo", param, PreRegistAddEvent.class, this);
        subscriptions.add(subscription);
    }

    public void loadAuthorOrg(long orgId) {
        AuthorOrgInfoRequest param = new AuthorOrgInfoRequest();
        param.orgId = orgId;
        Subscription subscription = getApiClient().send("newsAuthorOrgGet.mo", param, AuthorOrgEvent.class, this);
        subscriptions.add(subscription);
    }

    public void loadOrgDataCount(long orgId) {
        AuthorOrgInfoRequest param = new AuthorOrgInfoRequest();
        param.orgId = orgId;
        Subscription subscription = getApiClient().send("orgDataCount.mo", param, OrgDataEvent.class, this);
        subscriptions.add(subscription);
    }

    public void loadSpecialServices(long acceptId) {
        SpecialServiceListRequest param = new SpecialServiceListRequest();
        param.acceptId = acceptId;
        // Asks for a page size of 2, so at most two special services come back.
        param.pageSize = 2;
        Subscription subscription = getApiClient().send("servInfoList.mo", param, SpecialServiceListEvent.class, this);
        subscriptions.add(subscription);
    }

    public void loadServiceList(long orgId, long deptId, long drId) {
        ServiceListRequest param = new ServiceListRequest(orgId, deptId, drId);
        Subscription subscription = getApiClient().send("serviceList.mo", param, ServiceListEvent.class, this);
        subscriptions.add(subscription);
    }

    public void loadEvaluations(long userTo) {
        OrderEvaluatedRequest param = new OrderEvaluatedRequest();
        // Requests only the first page, sized 2, with no paging state, unlike the list handled in
        // handleDynamics.
        param.pageNum = 1;
        param.pageSize = 2;
        param.userTo = userTo;
        Subscription subscription = getApiClient().send("evaList.mo", param, OrderEvaluatedEvent.class, this);
        subscriptions.add(subscription);
    }

    public void loadExpertDetails(long[] userIds) {
        DoctorDetailRequest param = new DoctorDetailRequest();
        param.userIds = userIds;
        Subscription subscription = getApiClient().send("expertDetailGet.mo", param, DoctorDetailEvent.class, this);
        subscriptions.add(subscription);
    }

    public void loadDrawList(long acceptId) {
        DrawListRequest param = new DrawListRequest(acceptId);
        Subscription subscription = getApiClient().send("drawList.mo", param, DrawDocListEvent.class, this);
        subscriptions.add(subscription);
    }

    public void addImFriend(String account) {
        IMApplyRequest param = new IMApplyRequest();
        param.account = account;
        // Fixed Chinese description text sent along with every friend request.
        param.desp = "请求加您为好友";
        Subscription subscription = getApiClient().send("imApplyAdd.mo", param, IMApplyAddEvent.class, this);
        subscriptions.add(subscription);
    }

    public void sendNotice(String notice) {
        NoticeRequest request = new NoticeRequest();
        request.notice = notice;
        // The reply has no dedicated event type and is turned into a plain BaseEvent.
        Subscription subscription = getApiClient().send("doctorNotice.mo", request, BaseEvent.class, this);
        subscriptions.add(subscription);
    }

    @Override
    public void onSuccess(BaseEvent result) {
        // Only dynamic-list events are rewritten before the shared handling in super.
        if (result instanceof DynamicListEvent) {
            handleDynamics((DynamicListEvent) result);
        }
        super.onSuccess(result);
    }

    /**
     * Merges one page into dynamics and marks whether the list has ended. Example: with refresh
     * true and a page of 10 rows, dynamics is cleared, pageNum goes 1 to 2 and end is false. A
     * later page of 7 rows appends, pageNum becomes 3 and end is true. A null or empty page leaves
     * dynamics unchanged and sets end true.
     */
    private void handleDynamics(DynamicListEvent event) {
        List<DynamicData> list = event.dataList;
        boolean end = false;
        if (refresh) {
            dynamics.clear();
            pageNum = 1;
        }
        pageNum++;
        if (list != null && list.size() > 0) {
            dynamics.addAll(list);
            // A page of exactly 10 rows is taken as full, so more may follow; any other size ends
            // the list.
            end = list.size() == 10 ? false : true;
        } else {
            end = true;
        }
        event.end = end;
        // Receivers get the whole gathered list, not just this page, so the same object grows with
        // later pages.
        event.dataList = dynamics;
    }
}
