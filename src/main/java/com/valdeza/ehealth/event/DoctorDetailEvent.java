/*
 * Carries a list of DoctorDetail entries in expertList, beside BaseEvent's own state.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.doctor.DoctorDetail;
import java.util.List;

public class DoctorDetailEvent extends BaseEvent {
    public List<DoctorDetail> expertList;
}
