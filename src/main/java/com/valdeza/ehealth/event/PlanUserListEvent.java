/*
 * Carries PlanUser entries in dataList plus a boolean end flag.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.document.PlanUser;
import java.util.List;

public class PlanUserListEvent extends BaseEvent {
    public List<PlanUser> dataList;
    public boolean end;
}
