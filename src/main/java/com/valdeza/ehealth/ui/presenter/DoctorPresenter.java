package com.valdeza.ehealth.ui.presenter;

import com.valdeza.ehealth.event.OrgGroupEvent;
import com.valdeza.ehealth.model.entity.doctor.DoctorDetail;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.model.param.OrgGroupRequest;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class DoctorPresenter extends BasePresenter {
    public void loadDept(long deptId) {
        OrgGroupRequest deptRequest = new OrgGroupRequest();
        deptRequest.deptId = deptId;
        Subscription subscription = getApiClient().send(
                "deptGet.mo", deptRequest,
                OrgGroupEvent.class, this);
        // Kept in the inherited collection together with every other request this presenter sends.
        subscriptions.add(subscription);
    }

    public List<DoctorDetail> toDoctorDetails(List<UserInfo> userInfos) {
        List<DoctorDetail> details = new ArrayList<>();
        // A null or empty input gives an empty list, never null. Each user becomes a new detail
        // object, and the photo URL is set through setPhotoUrl rather than by a direct field
        // write.
        if (userInfos != null && userInfos.size() > 0) {
            for (UserInfo userInfo : userInfos) {
                DoctorDetail doctorDetail = new DoctorDetail();
                doctorDetail.userId = userInfo.userId;
                doctorDetail.userName = userInfo.userName;
                doctorDetail.nickName = userInfo.nickName;
                doctorDetail.gender = userInfo.gender;
                doctorDetail.setPhotoUrl(userInfo.photoUrl);
                doctorDetail.titlesName = userInfo.titlesName;
                doctorDetail.officeTypeName = userInfo.officeTypeName;
                doctorDetail.departmentName = userInfo.departmentName;
                doctorDetail.orgNames = userInfo.orgNames;
                details.add(doctorDetail);
            }
        }
        return details;
    }
}
