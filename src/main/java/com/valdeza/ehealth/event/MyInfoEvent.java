/*
 * Carries one UserInfo in userObj; the int constructor hands eventType to BaseEvent, the other
 * leaves its default.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.user.UserInfo;

public class MyInfoEvent extends BaseEvent {
    public UserInfo userObj;

    public MyInfoEvent() {
    }

    public MyInfoEvent(int eventType) {
        super(eventType);
    }
}
