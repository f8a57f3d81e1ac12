package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.Category;

/**
 * Local EventBus message: the list under category categor now holds listNum items. Does not
 * extend BaseEvent.
 */
public class TabFragEvent {
    public Category categor;
    public int listNum;

    public TabFragEvent(Category categor, int listNum) {
        this.categor = categor;
        this.listNum = listNum;
    }
}
