/*
 * Carries a list of PlanItemInfo entries in dataList, nothing more.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.document.PlanItemInfo;
import java.util.List;

public class PlanItemListEvent extends BaseEvent {
    public List<PlanItemInfo> dataList;
}
