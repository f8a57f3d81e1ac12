/*
 * BaseEvent subclass whose constructors only forward to BaseEvent, optionally passing an event
 * type.
 */
package com.valdeza.ehealth.event;

public class UserAuthEvent extends BaseEvent {
    public UserAuthEvent() {
    }

    public UserAuthEvent(int eventType) {
        super(eventType);
    }
}
