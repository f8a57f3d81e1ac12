/*
 * Pages through signs and keeps every page received in signList, so each SignListEvent passed on
 * carries the whole accumulated list. The refresh flag set when a request is sent decides, when
 * the reply arrives, whether the list and page counter start over. Audit requests are remembered
 * and attached to their SignOpEvent replies, and applyAuditResult and markSignConfirmed change the
 * cached entries in place.
 */
package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.SignDataEvent;
import com.valdeza.ehealth.event.SignListEvent;
import com.valdeza.ehealth.event.SignOpEvent;
import com.valdeza.ehealth.model.entity.sign.SignInfo;
import com.valdeza.ehealth.model.param.SignDataRequest;
import com.valdeza.ehealth.model.param.SignListRequest;
import com.valdeza.ehealth.model.param.SignOpRequest;
import com.valdeza.ehealth.util.ServiceStatusUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class SignListPresenter extends BasePresenter {
    private ArrayList<SignInfo> signList = new ArrayList<>();

    /**
     * Next page to request; it starts at 1 and advances once per list reply.
     */
    private int pageNum = 1;

    boolean refresh;
    SignOpRequest auditRequest;

    public void loadSignStatusStat() {
        SignDataRequest request = new SignDataRequest();

        Subscription subscription = getApiClient().send("signStatusStat.mo", request,
                SignDataEvent.class, this);
        subscriptions.add(subscription);
    }

    public void loadSignList(boolean refresh, int status,
                             String key, long orgId, int type) {
        loadSignListByIdCard(refresh, status, key, orgId, type, null);
    }

    /**
     * A refresh always requests page 1, but pageNum itself is reset only when the reply reaches
     * appendSignList.
     */
    public void loadSignListByIdCard(boolean refresh, int status,
                                     String key, long orgId, int type, String idCard) {
        this.refresh=refresh;
        SignListRequest request = new SignListRequest(orgId);
        request.key=key;
        request.clientIdCard=idCard;
        request.type = type;
        request.pageNum =pageNum;

        if(refresh){
            request.pageNum=1;
        }

        request.status = status;

        Subscription subscription = getApiClient().send("newSignList.mo", request,
                SignListEvent.class, this);
        subscriptions.add(subscription);
    }

    public void auditSign(long signId, long opType, long status, String desp) {
        auditRequest = new SignOpRequest();
        List<Long> signIds = new ArrayList<>();
        signIds.add(signId);
        auditRequest.signIds = signIds;
        auditRequest.opType = opType;
        auditRequest.status = status;
        auditRequest.desp = desp;

        Subscription subscription = getApiClient().send("signAudit.mo", auditRequest,
                SignOpEvent.class, this);
        subscriptions.add(subscription);
    }

    @Override
    public void onSuccess(BaseEvent event) {

        if (event instanceof SignListEvent) {
            appendSignList((SignListEvent) event);
        } else if (event instanceof SignOpEvent) {
            ((SignOpEvent) event).request = auditRequest;
        }
        super.onSuccess(event);
    }

    /**
     * Example: after two pages pageNum is 3. A refresh sends page 1, and its reply clears the
     * list, resets pageNum to 1 and then increments it to 2. pageNum advances even when a page
     * comes back empty.
     */
    private void appendSignList(SignListEvent event) {
        List<SignInfo> scrollList = event.dataList;

        if(refresh){
            signList.clear();
            pageNum=1;
        }

        pageNum++;
        if (scrollList != null && scrollList.size() > 0) {
            signList.addAll(scrollList);
        }
        // end is true once the accumulated count equals the server's total. dataList is replaced
        // by signList itself, so anyone holding the event's list sees later in-place changes.
        event.end = signList.size() == event.total;
        event.dataList = signList;
    }

    /**
     * Applies the audit through ServiceStatusUtils.applySignOp to each cached sign whose id is in
     * the request; a request with null signIds changes nothing.
     */
    public void applyAuditResult(SignOpRequest signOpRequest) {
        for (SignInfo signInfo : signList) {
            if(signOpRequest.signIds!=null){
            for (Long signId : signOpRequest.signIds) {
                if (signInfo.signId == signId) {
                    ServiceStatusUtils.applySignOp(signInfo, signOpRequest);
                }
            }
            }
        }
    }

    /**
     * Sets status 2 on the first cached sign with this id; an unknown id changes nothing.
     */
    public void markSignConfirmed(long signId) {
        for (SignInfo signInfo : signList) {
            if (signInfo.signId == signId) {
                signInfo.status = 2;
                break;
            }
        }
    }
}
