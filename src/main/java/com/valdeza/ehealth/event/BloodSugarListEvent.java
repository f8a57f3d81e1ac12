/*
 * Event carrying a list of BloodSugar readings; the int constructor only forwards eventType to
 * BaseEvent.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.document.BloodSugar;

import java.util.List;

public class BloodSugarListEvent extends BaseEvent {
    public List<BloodSugar> dataList;

    public BloodSugarListEvent() {
    }

    public BloodSugarListEvent(int eventType) {
        super(eventType);
    }

}
