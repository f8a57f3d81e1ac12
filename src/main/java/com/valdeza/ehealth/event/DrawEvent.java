/*
 * Carries one long drawId on top of what BaseEvent holds.
 */
package com.valdeza.ehealth.event;

public class DrawEvent extends BaseEvent {
    public long drawId;
}
