/*
 * Carries groupId as a String, unlike the long ids of most sibling events.
 */
package com.valdeza.ehealth.event;

public class GroupDeleteEvent extends BaseEvent {
    public String groupId;
}
