/*
 * Declares no fields, constructors or methods; BaseEvent supplies everything it holds.
 */
package com.valdeza.ehealth.event;

public class MedicalAddEvent extends BaseEvent {
}
