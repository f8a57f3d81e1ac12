/*
 * Marker event that adds no fields of its own to BaseEvent.
 */
package com.valdeza.ehealth.event;

public class AppointUpdateEvent extends BaseEvent {
}
