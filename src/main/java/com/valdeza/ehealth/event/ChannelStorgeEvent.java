/*
 * Standalone event, not a BaseEvent, that keeps a reference to the Category list it is given.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.Category;

import java.util.ArrayList;

public class ChannelStorgeEvent {
    public ChannelStorgeEvent(ArrayList<Category> categories) {
        this.categories = categories;
    }
    public ArrayList<Category> categories;
}
