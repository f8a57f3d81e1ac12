/*
 * Carries img, a single string, on top of BaseEvent's state.
 */
package com.valdeza.ehealth.event;

public class QREvent extends BaseEvent {
    public String img;
}
