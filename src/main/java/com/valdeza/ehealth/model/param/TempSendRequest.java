package com.valdeza.ehealth.model.param;

import com.valdeza.ehealth.model.entity.followup.TempDetail;

import java.util.List;

/**
 * Starts a follow-up visit for the patient userId from a template's items: visitTime is the start
 * date ("yyyy-MM-dd") the items' day offsets count from; isRemind 1 reminds the patient.
 */
public class TempSendRequest {
    public long tempId;
    public long userId;
    public String visitName;
    public String visitTime;
    public long isRemind;
    public List<TempDetail> itemList;
}
