/*
 * Carries a list of boxed Float values in dataList, nothing else.
 */
package com.valdeza.ehealth.event;

import java.util.List;

public class RechargeListEvent extends BaseEvent {
    public List<Float> dataList;
}
