/*
 * Event message with no fields of its own; its class is the signal.
 */
package com.valdeza.ehealth.event;

public class UpdateDoctorEvent extends BaseEvent {
}
