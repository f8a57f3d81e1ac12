/*
 * Event carrying an ArrayList of Dict entries; the int constructor sets eventType through
 * BaseEvent.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.Dict;

import java.util.ArrayList;

public class DictListEvent extends BaseEvent{
    public ArrayList<Dict> dictList;

    public DictListEvent() {
    }

    public DictListEvent(int event){
        super(event);
    }

}
