/*
 * An empty BaseEvent subclass, with nothing declared in its body.
 */
package com.valdeza.ehealth.event;

public class MedicineAddEvent extends BaseEvent {
}
