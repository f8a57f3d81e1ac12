/*
 * Carries one ServiceOrder in servOrderObj and no other fields.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.order.ServiceOrder;

public class ServiceOrderGetEvent extends BaseEvent {
    public ServiceOrder servOrderObj;
}
