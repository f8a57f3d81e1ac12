/*
 * Carries one long mindId; the int constructor forwards eventType to BaseEvent.
 */
package com.valdeza.ehealth.event;

public class MindAddEvent extends BaseEvent {
    public long mindId;

    public MindAddEvent() {
    }

    public MindAddEvent(int eventType) {
        super(eventType);
    }
}
