/*
 * Event defining a FINISH constant of 1, which the int constructor can store as eventType.
 */
package com.valdeza.ehealth.event;

public class DelDiaryEvent extends BaseEvent {
    public static final int FINISH = 1;

    public DelDiaryEvent() {
    }

    public DelDiaryEvent(int eventType) {
        super(eventType);
    }

}
