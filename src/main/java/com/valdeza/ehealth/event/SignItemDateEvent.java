/*
 * Carries UserSignItemInfo entries in dataList, with no end flag.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.sign.UserSignItemInfo;

import java.util.List;

public class SignItemDateEvent extends BaseEvent {
    public List<UserSignItemInfo> dataList;

    public SignItemDateEvent() {
    }

    /**
     * Passes eventType to BaseEvent; the empty constructor keeps BaseEvent's default.
     */
    public SignItemDateEvent(int eventType) {
        super(eventType);
    }
}
