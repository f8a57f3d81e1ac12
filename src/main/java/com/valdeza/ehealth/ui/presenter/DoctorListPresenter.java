/*
 * Loads a paged list of doctors and sends pre-registration requests. loadDoctorList records the
 * refresh flag and sends the current page. When the DoctorListEvent reply reaches onSuccess,
 * appendDoctors merges it into doctors, and the event then carries the full list and an end flag
 * to super.onSuccess. As with the other paging presenters, a page of 10 rows means more may
 * follow.
 */
package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.event.BaseEvent;
import com.valdeza.ehealth.event.DoctorListEvent;
import com.valdeza.ehealth.event.PreRegistAddEvent;
import com.valdeza.ehealth.model.entity.doctor.DoctorDetail;
import com.valdeza.ehealth.model.param.DoctorListRequest;
import com.valdeza.ehealth.model.param.PreRegistAddRequest;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class DoctorListPresenter extends BasePresenter {
    /**
     * Set by each loadDoctorList call and read when its reply is handled; a second call made
     * before the first reply arrives overwrites it.
     */
    boolean refresh;
    private int pageNum = 1;
    List<DoctorDetail> doctors = new ArrayList<>();

    public void addPreRegist(long drId) {
        PreRegistAddRequest param = new PreRegistAddRequest();
        param.drId = drId;
        Subscription subscription = getApiClient().send("perRegistAdd.mo", param, PreRegistAddEvent.class, this);
        subscriptions.add(subscription);
    }

    /***
     * 医生列表
     */
    public void loadDoctorList(boolean refresh, long deptId, long orgId, int index, int sortType, long serviceType, long regCode, long diseaseId, String drName, long type) {
        this.refresh = refresh;
        DoctorListRequest param = new DoctorListRequest();

        param.type = type;
        param.deptId = deptId;
        param.orgId = orgId;
        param.sortType = sortType;
        param.pageNum = pageNum;
        param.serviceType = serviceType;
        param.diseaseId = diseaseId;
        param.drName = drName;
        // regCode is sent only when no organization is chosen, meaning orgId is 0.
        if (orgId == 0) {
            param.regCode = regCode;
        }
        // A refresh asks for page 1 without touching pageNum; the counter is reset only when the
        // reply is handled.
        if (refresh) {
            param.pageNum = 1;
        }
        Subscription subscription = getApiClient().send("doctorList.mo", param, DoctorListEvent.class, this);
        subscriptions.add(subscription);
    }

    @Override
    public void onSuccess(BaseEvent result) {
        if (result instanceof DoctorListEvent) {
            DoctorListEvent event = (DoctorListEvent) result;
            // end is worked out from the raw page before expertList is swapped for the gathered
            // list.
            event.end = appendDoctors(event.expertList);
            event.expertList = doctors;
        }
        super.onSuccess(result);
    }

    /**
     * Returns true when the page is null, empty or not exactly 10 rows long. On refresh it clears
     * doctors and restarts pageNum at 1 before adding 1.
     */
    private boolean appendDoctors(List<DoctorDetail> list) {
        boolean end = false;
        if (refresh) {
            doctors.clear();
            pageNum = 1;
        }
        pageNum++;
        if (list != null && list.size() > 0) {
            doctors.addAll(list);
            end = list.size() == 10 ? false : true;
        } else {
            end = true;
        }
        return end;
    }
}
