/*
 * Carries a single long servId on top of BaseEvent's state.
 */
package com.valdeza.ehealth.event;

public class OrderStepOpEvent extends BaseEvent {
    public long servId;
}
