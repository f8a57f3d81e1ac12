/*
 * Adds nothing to BaseEvent; its body is empty.
 */
package com.valdeza.ehealth.event;

public class MedicineLogAddEvent extends BaseEvent {
}
