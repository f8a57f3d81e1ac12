/*
 * Event carrying a list of TagInfo entries beside BaseEvent's fields.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.contact.TagInfo;

import java.util.List;

public class ContactTagListEvent extends BaseEvent {
    public List<TagInfo> dataList;
}
