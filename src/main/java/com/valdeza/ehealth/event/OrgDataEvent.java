/*
 * Carries three int counts, numDr, numNews and numServ, and nothing else.
 */
package com.valdeza.ehealth.event;

public class OrgDataEvent extends BaseEvent {
    public int numDr;
    public int numNews;
    public int numServ;
}
