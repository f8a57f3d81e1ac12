/*
 * Event type that adds no fields or methods to BaseEvent.
 */
package com.valdeza.ehealth.event;

public class DocumentInfoEvent extends BaseEvent {
}
