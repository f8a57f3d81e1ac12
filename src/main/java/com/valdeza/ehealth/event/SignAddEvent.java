/*
 * Carries a contUrl string and a long signId, nothing else.
 */
package com.valdeza.ehealth.event;

public class SignAddEvent extends BaseEvent {
    public String contUrl;
    public long signId;
}
