/*
 * Carries one PlanInfo in planObj, a single PlanItemInfo in planItemInfo and a list of
 * PlanItemInfo entries in dataList.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.document.PlanInfo;
import com.valdeza.ehealth.model.entity.document.PlanItemInfo;
import java.util.List;

public class PlanInfoEvent extends BaseEvent {
    public List<PlanItemInfo> dataList;
    public PlanItemInfo planItemInfo;
    public PlanInfo planObj;

    public PlanInfoEvent() {
    }

    /**
     * Forwards eventType to BaseEvent; the no-argument constructor leaves it at BaseEvent's
     * default.
     */
    public PlanInfoEvent(int eventType) {
        super(eventType);
    }
}
