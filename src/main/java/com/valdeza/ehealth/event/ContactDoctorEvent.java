/*
 * Event carrying a list of UserInfo entries beside BaseEvent's fields.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.user.UserInfo;

import java.util.List;

public class ContactDoctorEvent  extends BaseEvent{
    public List<UserInfo> dataList;
}
