/*
 * Adds a single long authorId to the state inherited from BaseEvent.
 */
package com.valdeza.ehealth.event;

public class DoctorBindEvent extends BaseEvent {
    public long authorId;
}
