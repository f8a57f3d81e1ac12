/*
 * Event carrying a list of BloodPressure readings; the int constructor only forwards eventType to
 * BaseEvent.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.document.BloodPressure;

import java.util.List;

public class BloodPreListEvent extends BaseEvent {
    public List<BloodPressure> dataList;

    public BloodPreListEvent() {
    }

    public BloodPreListEvent(int eventType) {
        super(eventType);
    }

}
