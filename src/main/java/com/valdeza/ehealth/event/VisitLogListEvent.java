/*
 * Event message carrying a list of VisitLogInfo entries in dataList.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.followup.VisitLogInfo;
import java.util.List;

public class VisitLogListEvent extends BaseEvent {
    public List<VisitLogInfo> dataList;
}
