/*
 * Carries ServiceOrder entries in dataList with a boolean end flag.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.order.ServiceOrder;
import java.util.List;

public class ServiceOrderListEvent extends BaseEvent {
    public List<ServiceOrder> dataList;
    public boolean end;
}
