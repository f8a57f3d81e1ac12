/*
 * Event message carrying a VisitUser list; the int constructor hands its event type to BaseEvent.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.followup.VisitUser;
import java.util.List;

public class VisitUserListEvent extends BaseEvent {
    public List<VisitUser> dataList;

    public VisitUserListEvent() {
    }

    public VisitUserListEvent(int eventType) {
        super(eventType);
    }
}
