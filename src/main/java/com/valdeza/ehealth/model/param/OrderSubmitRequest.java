/*
 * Holds an order to submit: illness and question texts, images, org, server name and two phones,
 * snapId, and the showDiary and showDynamic ints.
 */
package com.valdeza.ehealth.model.param;

import java.util.List;

public class OrderSubmitRequest {
    public String despIllness;
    public String despQuestion;
    public List<String> imgList;
    public long orgId;
    public String servName;
    public String servPhoneA;
    public String servPhoneB;
    public int showDiary;
    public int showDynamic;
    public long snapId;
}
