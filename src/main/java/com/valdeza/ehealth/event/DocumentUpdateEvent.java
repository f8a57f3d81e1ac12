/*
 * Declares no fields; the class itself is all it adds to BaseEvent.
 */
package com.valdeza.ehealth.event;

public class DocumentUpdateEvent extends BaseEvent {
}
