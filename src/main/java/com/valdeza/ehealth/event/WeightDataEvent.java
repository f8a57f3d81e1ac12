/*
 * Event message carrying two Weight records, weightObj and lastWeightObj; the int constructor
 * hands its event type to BaseEvent.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.document.Weight;

public class WeightDataEvent extends BaseEvent {
    public Weight lastWeightObj;
    public Weight weightObj;

    public WeightDataEvent() {
    }

    public WeightDataEvent(int eventType) {
        super(eventType);
    }
}
