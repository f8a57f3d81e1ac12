/*
 * Adds no fields to BaseEvent; its body is empty.
 */
package com.valdeza.ehealth.event;

public class PreRegistOpEvent extends BaseEvent {
}
