/*
 * Carries price as a string and status as a long, nothing else.
 */
package com.valdeza.ehealth.event;

public class OnlineServiceEvent extends BaseEvent {
    public String price;
    public long status;
}
