/*
 * Declares no fields; only BaseEvent's state travels with it.
 */
package com.valdeza.ehealth.event;

public class OrderOpEvent extends BaseEvent {
}
