/*
 * Adds nothing to BaseEvent; it has no fields, constructors or methods.
 */
package com.valdeza.ehealth.event;

public class FoodAddEvent extends BaseEvent {
}
