/*
 * Carries a list of PlanTypeInfo entries in dataList and no more.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.document.PlanTypeInfo;
import java.util.List;

public class PlanTypeEvent extends BaseEvent {
    public List<PlanTypeInfo> dataList;
}
