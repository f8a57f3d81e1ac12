/*
 * Carries a list of Person entries in dataList.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.sign.Person;
import java.util.List;

public class PersonListEvent extends BaseEvent {
    public List<Person> dataList;

    public PersonListEvent() {
    }

    /**
     * Hands eventType to BaseEvent's constructor; the other keeps its default.
     */
    public PersonListEvent(int eventType) {
        super(eventType);
    }
}
