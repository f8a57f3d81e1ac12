/*
 * Event message carrying a TeamInfo list together with an end flag.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.sign.TeamInfo;
import java.util.List;

public class TeamListEvent extends BaseEvent {
    public List<TeamInfo> dataList;
    public boolean end;
}
