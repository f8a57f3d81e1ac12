/*
 * Event carrying AppointOrderItem entries and an end flag; the int constructor only sets
 * BaseEvent's eventType.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.appointment.AppointOrderItem;

import java.util.List;

public class AppointListEvent extends BaseEvent {
    public List<AppointOrderItem> docOderList;
    public boolean end;

    public AppointListEvent() {

    }

    public AppointListEvent(int eventType) {
        super(eventType);
    }
}
