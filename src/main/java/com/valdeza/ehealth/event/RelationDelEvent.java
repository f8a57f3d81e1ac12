/*
 * Carries groupId as a String, the same field GroupDeleteEvent has.
 */
package com.valdeza.ehealth.event;

public class RelationDelEvent extends BaseEvent {
    public String groupId;
}
