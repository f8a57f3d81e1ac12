/*
 * Carries a list of OrderPlanInfo entries in dataList, nothing more.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.order.OrderPlanInfo;
import java.util.List;

public class OrderPlanListEvent extends BaseEvent {
    public List<OrderPlanInfo> dataList;
}
