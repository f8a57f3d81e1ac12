/*
 * Adds no fields to BaseEvent, so it carries only what BaseEvent holds.
 */
package com.valdeza.ehealth.event;

public class DocInfoAuthEvent extends BaseEvent {
}
