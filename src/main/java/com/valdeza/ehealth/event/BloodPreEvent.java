/*
 * Event carrying four blood pressure counts (times, normalTimes, abnormalHighTimes,
 * abnormalLowTimes) and one BloodPressure; the int constructor sets eventType.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.document.BloodPressure;

public class BloodPreEvent extends BaseEvent {
    public int times;
    public int normalTimes;
    public int abnormalHighTimes;
    public int abnormalLowTimes;

    public BloodPressure bloodPressureObj;

    public BloodPreEvent() {
    }

    public BloodPreEvent(int eventType) {
        super(eventType);
    }

}
