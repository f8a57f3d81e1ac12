/*
 * Adds no fields to BaseEvent; only its class is new.
 */
package com.valdeza.ehealth.event;

public class SendImNoteEvent extends BaseEvent {
}
