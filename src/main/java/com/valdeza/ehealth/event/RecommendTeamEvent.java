/*
 * Carries a list of TeamInfo entries in dataList and no more.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.sign.TeamInfo;
import java.util.List;

public class RecommendTeamEvent extends BaseEvent {
    public List<TeamInfo> dataList;
}
