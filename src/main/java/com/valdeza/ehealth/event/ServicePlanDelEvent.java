/*
 * Adds nothing to BaseEvent; it declares no fields or methods.
 */
package com.valdeza.ehealth.event;

public class ServicePlanDelEvent extends BaseEvent {
}
