/*
 * Carries OrderDetail entries in orderList, a boolean end flag and a long servId.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.order.OrderDetail;
import java.util.List;

public class OrderListEvent extends BaseEvent {
    public boolean end;
    public List<OrderDetail> orderList;
    public long servId;
}
