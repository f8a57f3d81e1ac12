/*
 * An empty BaseEvent subclass: it declares no fields or methods at all.
 */
package com.valdeza.ehealth.event;

public class FamilyDataUpdateEvent extends BaseEvent {
}
