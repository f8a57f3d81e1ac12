/*
 * Empty BaseEvent subclass that declares no members of its own.
 */
package com.valdeza.ehealth.event;

public class PhoneChangeEvent extends BaseEvent {
}
