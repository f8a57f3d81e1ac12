/*
 * Carries Divide entries in dataList, an end flag, a totalMoney string and a totalUser int count.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.order.Divide;
import java.util.List;

public class DivideEvent extends BaseEvent {
    public List<Divide> dataList;
    public boolean end;
    public String totalMoney;
    public int totalUser;
}
