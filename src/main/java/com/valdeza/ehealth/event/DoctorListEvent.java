/*
 * Carries DoctorDetail entries in expertList together with a boolean end flag.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.doctor.DoctorDetail;
import java.util.List;

public class DoctorListEvent extends BaseEvent {
    public boolean end;
    public List<DoctorDetail> expertList;
}
