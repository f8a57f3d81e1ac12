/*
 * Declares no members at all; it is an empty BaseEvent subclass.
 */
package com.valdeza.ehealth.event;

public class ServiceAddUpdateEvent extends BaseEvent {
}
