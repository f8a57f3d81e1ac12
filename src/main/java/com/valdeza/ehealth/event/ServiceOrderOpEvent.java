/*
 * Carries a ServiceOrderOpRequest in request plus long orderId and evaId.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.param.ServiceOrderOpRequest;

public class ServiceOrderOpEvent extends BaseEvent {
    public long evaId;
    public long orderId;
    public ServiceOrderOpRequest request;
}
