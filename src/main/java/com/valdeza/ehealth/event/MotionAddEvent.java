/*
 * Empty BaseEvent subclass: no fields, constructors or methods are declared.
 */
package com.valdeza.ehealth.event;

public class MotionAddEvent extends BaseEvent {
}
