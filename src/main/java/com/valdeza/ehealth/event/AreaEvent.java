/*
 * Event carrying a list of Area entries; the int constructor sets eventType through BaseEvent.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.Area;

import java.util.List;

public class AreaEvent extends BaseEvent {

    public List<Area> dataList;

    public AreaEvent() {
    }

    public AreaEvent(int event){
        super(event);
    }
}
