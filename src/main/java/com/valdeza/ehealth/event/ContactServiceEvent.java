package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.contact.ServiceInfo;

import java.util.List;

/**
 * Carries ServiceInfo entries, unlike PatientContactsEvent, which carries UserInfo.
 */
public class ContactServiceEvent  extends BaseEvent{
    public List<ServiceInfo> dataList;
}
