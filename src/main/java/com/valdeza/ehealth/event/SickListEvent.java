/*
 * Carries an ArrayList of Sick entries in dataList.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.Sick;
import java.util.ArrayList;

public class SickListEvent extends BaseEvent {
    public ArrayList<Sick> dataList;

    public SickListEvent() {
    }

    /**
     * Hands eventType to BaseEvent; the no-argument form keeps its default.
     */
    public SickListEvent(int eventType) {
        super(eventType);
    }
}
