/*
 * Carries a PayRequest plus servId, servName, desc, and price and payDeadline as plain strings.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.param.PayRequest;

public class OrderSubmitEvent extends BaseEvent {
    public String desc;
    public String payDeadline;
    public PayRequest payRequest;
    public String price;
    public long servId;
    public String servName;
}
