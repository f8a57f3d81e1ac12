/*
 * Adds no fields to BaseEvent; it is empty apart from its class.
 */
package com.valdeza.ehealth.event;

public class ImShareEvent extends BaseEvent {
}
