/*
 * Carries one string in data, beside what BaseEvent holds.
 */
package com.valdeza.ehealth.event;

public class PayEvent extends BaseEvent {
    public String data;
}
