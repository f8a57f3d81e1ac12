/*
 * Carries delPosition as an int, and nothing else beyond BaseEvent's state.
 */
package com.valdeza.ehealth.event;

public class FamilyDelEvent extends BaseEvent {
    public int delPosition;
}
