/*
 * Empty BaseEvent subclass with nothing declared in its body.
 */
package com.valdeza.ehealth.event;

public class SignItemUpdateEvent extends BaseEvent {
}
