/*
 * Marker event: it adds no fields to those in BaseEvent.
 */
package com.valdeza.ehealth.event;

public class ApplyAddEvent extends BaseEvent {
}
