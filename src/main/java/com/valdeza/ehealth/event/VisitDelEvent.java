/*
 * Event message carrying an int list position in delPosition.
 */
package com.valdeza.ehealth.event;

public class VisitDelEvent extends BaseEvent {
    public int delPosition;
}
