/*
 * Carries a list of FamilyContactInfo entries in dataList, nothing else of its own.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.family.FamilyContactInfo;
import java.util.List;

public class FamilyContactEvent extends BaseEvent {
    public List<FamilyContactInfo> dataList;
}
