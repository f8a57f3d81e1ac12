/*
 * Carries a list of ServicePlanInfo entries in dataList, nothing more.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.order.ServicePlanInfo;
import java.util.List;

public class ServicePlanListEvent extends BaseEvent {
    public List<ServicePlanInfo> dataList;
}
