/*
 * Plain data holder for a submitted request with its audit status and text, image list, service
 * contact and time, user, and the assigned doctor's name, photo, title and gender.
 */
package com.valdeza.ehealth.model.entity;

import com.valdeza.ehealth.model.entity.doctor.Dynamic;

import java.util.List;

public class PerRegistInfo implements Dynamic {
    public long auditStatus;
    public String auditDesp;
    public String desp;
    public String timeCommit;
    public String diseaseName;
    public long evaId;
    public long perId;
    public List<String> imgList;
    public String serverName;
    public String serverPhone;
    public String serverTime;
    public long status;
    public long userId;
    public String userPhotoUrl;
    public long drId;
    public String drName;
    public String drPhotoUrl;
    public String titlesName;
    public int drGender;

    /**
     * Satisfies Dynamic by returning drId, the doctor's id.
     */
    @Override
    public long getDoctorId() {
        return drId;
    }
}
