/*
 * Carries PlanInfo entries in dataList with a boolean end flag.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.document.PlanInfo;
import java.util.List;

public class PlanListEvent extends BaseEvent {
    public List<PlanInfo> dataList;
    public boolean end;
}
