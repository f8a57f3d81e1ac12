/*
 * Declares nothing; its class alone sets it apart from other BaseEvent subclasses.
 */
package com.valdeza.ehealth.event;

public class GroupAddEvent extends BaseEvent {
}
