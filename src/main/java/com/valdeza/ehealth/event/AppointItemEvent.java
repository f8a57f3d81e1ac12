/*
 * Event carrying a list of AppointItem entries and an int status.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.appointment.AppointItem;

import java.util.List;

public class AppointItemEvent extends BaseEvent {
    public List<AppointItem> setList;
    public int status;
}
