/*
 * Declares no members; only BaseEvent's inherited state goes with it.
 */
package com.valdeza.ehealth.event;

public class MedicineUpdateEvent extends BaseEvent {
}
