/*
 * Carries one FamilyInfo in familyObj together with a long userId field.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.family.FamilyInfo;

public class FamilyAddEvent extends BaseEvent {
    public FamilyInfo familyObj;
    public long userId;
}
