/*
 * Carries FamilyInfo entries in dataList; it can be built with or without an eventType.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.family.FamilyInfo;
import java.util.List;

public class FamilyListEvent extends BaseEvent {
    public List<FamilyInfo> dataList;

    public FamilyListEvent() {
    }

    /**
     * Passes eventType on to BaseEvent; the no-argument constructor leaves BaseEvent's default.
     */
    public FamilyListEvent(int eventType) {
        super(eventType);
    }
}
