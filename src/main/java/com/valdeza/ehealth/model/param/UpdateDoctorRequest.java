package com.valdeza.ehealth.model.param;

import com.valdeza.ehealth.model.entity.doctor.DoctorDetail;

/**
 * Body of doctorUpdate.mo: the doctor's editable profile (department and the four descriptions).
 */
public class UpdateDoctorRequest {
    public long userId;
    public long department;
    public String despSpecial;
    public String despPerson;
    public String despSkill;
    public String despExper;

    public static UpdateDoctorRequest doctor2Request(DoctorDetail doctor) {
        UpdateDoctorRequest request = new UpdateDoctorRequest();
        request.userId = doctor.userId;
        request.department = doctor.department;
        request.despSpecial = doctor.despSpecial;
        request.despPerson = doctor.despPerson;
        request.despSkill = doctor.despSkill;
        request.despExper = doctor.despExper;
        return request;
    }
}
