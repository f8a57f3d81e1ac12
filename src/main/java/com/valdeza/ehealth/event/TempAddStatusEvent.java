/*
 * Event message carrying a single long status value for listeners.
 */
package com.valdeza.ehealth.event;

public class TempAddStatusEvent extends BaseEvent {
    public long status;
}
