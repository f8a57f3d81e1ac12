/*
 * Empty BaseEvent subclass with no declared fields or methods.
 */
package com.valdeza.ehealth.event;

public class RelationAddEvent extends BaseEvent {
}
