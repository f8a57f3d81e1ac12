/*
 * Adds no fields; it carries only what BaseEvent already holds.
 */
package com.valdeza.ehealth.event;

public class HealthDelEvent extends BaseEvent {
}
