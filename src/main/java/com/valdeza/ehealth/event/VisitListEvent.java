/*
 * Event message carrying a BaseVisit list together with an end flag.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.followup.BaseVisit;
import java.util.List;

public class VisitListEvent extends BaseEvent {
    public List<BaseVisit> dataList;
    public boolean end;
}
