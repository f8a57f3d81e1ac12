/*
 * Carries one ServicePlanInfo in servPlanObj and no other fields.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.order.ServicePlanInfo;

public class ServiePlanEvent extends BaseEvent {
    public ServicePlanInfo servPlanObj;
}
