/*
 * Carries a list of InquiryDoctor entries in dataList, nothing else.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.doctor.InquiryDoctor;
import java.util.List;

public class InquiryEvent extends BaseEvent {
    public List<InquiryDoctor> dataList;
}
