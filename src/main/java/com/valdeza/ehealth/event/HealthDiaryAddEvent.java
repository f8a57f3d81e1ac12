/*
 * Declares no members at all, so it is an empty BaseEvent subclass.
 */
package com.valdeza.ehealth.event;

public class HealthDiaryAddEvent extends BaseEvent {
}
