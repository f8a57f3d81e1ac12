/*
 * Carries an ArrayList of SignInfo entries, an end flag and a long signId.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.sign.SignInfo;
import java.util.ArrayList;

public class SignListEvent extends BaseEvent {
    public ArrayList<SignInfo> dataList;
    public boolean end;
    public long signId;

    public SignListEvent() {
    }

    /**
     * Passes eventType up to BaseEvent's constructor; the no-argument constructor sets nothing,
     * leaving BaseEvent's default.
     */
    public SignListEvent(int eventType) {
        super(eventType);
    }
}
