/*
 * Empty subclass of BaseEvent with no fields, constructors or methods.
 */
package com.valdeza.ehealth.event;

public class IMApplyAddEvent extends BaseEvent {
}
