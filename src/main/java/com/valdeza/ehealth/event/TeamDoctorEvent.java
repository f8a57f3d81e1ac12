/*
 * Event message carrying a list of UserInfo entries in dataList.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.user.UserInfo;
import java.util.List;

public class TeamDoctorEvent extends BaseEvent {
    public List<UserInfo> dataList;
}
