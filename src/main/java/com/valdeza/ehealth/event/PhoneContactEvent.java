/*
 * Carries PhoneContact entries in a field named list, not dataList.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.PhoneContact;
import java.util.List;

public class PhoneContactEvent extends BaseEvent {
    public List<PhoneContact> list;

    public PhoneContactEvent() {
    }

    /**
     * Passes eventType to BaseEvent; without it, BaseEvent's default stays.
     */
    public PhoneContactEvent(int eventType) {
        super(eventType);
    }
}
