/*
 * Declares nothing; only BaseEvent's inherited state goes with it.
 */
package com.valdeza.ehealth.event;

public class PlanOpEvent extends BaseEvent {
}
