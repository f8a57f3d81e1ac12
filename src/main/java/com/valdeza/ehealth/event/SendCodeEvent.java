/*
 * Carries one string in key, nothing else of its own.
 */
package com.valdeza.ehealth.event;

public class SendCodeEvent extends BaseEvent {
    public String key;
}
