/*
 * Carries Sport entries in dataList and one separate Sport in sport.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.document.Sport;

import java.util.List;

public class SportListEvent extends BaseEvent {
    public List<Sport> dataList;
    public Sport sport;

    public SportListEvent() {
    }

    /**
     * Forwards eventType to BaseEvent; without it, BaseEvent's default applies.
     */
    public SportListEvent(int eventType) {
        super(eventType);
    }
}
