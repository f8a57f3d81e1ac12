/*
 * Declares no members; BaseEvent supplies everything it carries.
 */
package com.valdeza.ehealth.event;

public class RelationUpdateEvent extends BaseEvent {
}
