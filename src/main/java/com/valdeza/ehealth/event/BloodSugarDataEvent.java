/*
 * Event carrying four blood sugar counts (times, normalTimes, abnormalHighTimes, abnormalLowTimes)
 * and one BloodSugar; the int constructor sets eventType.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.document.BloodSugar;

public class BloodSugarDataEvent extends BaseEvent {
    public int times;
    public int normalTimes;
    public int abnormalHighTimes;
    public int abnormalLowTimes;

    public BloodSugar bloodSugarObj;

    public BloodSugarDataEvent() {
    }

    public BloodSugarDataEvent(int eventType) {
        super(eventType);
    }

}
