/*
 * Event carrying a list of OrgDoctor entries beside BaseEvent's fields.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.doctor.OrgDoctor;

import java.util.List;

public class ContactOrgEvent  extends BaseEvent{
    public List<OrgDoctor> dataList;
}
