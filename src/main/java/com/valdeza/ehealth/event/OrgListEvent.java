/*
 * Holds two separate OrgInfo lists, dataList and orgList, plus an end flag.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.news.OrgInfo;
import java.util.List;

public class OrgListEvent extends BaseEvent {
    public List<OrgInfo> dataList;
    public boolean end;
    public List<OrgInfo> orgList;

    public OrgListEvent() {
    }

    /**
     * Forwards eventType to BaseEvent; the no-argument constructor sets nothing here.
     */
    public OrgListEvent(int eventType) {
        super(eventType);
    }
}
