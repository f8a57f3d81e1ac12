/*
 * Carries a single FamilyInfo in familyObj, with no other fields of its own.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.family.FamilyInfo;

public class FamilyInfoGetEvent extends BaseEvent {
    public FamilyInfo familyObj;
}
