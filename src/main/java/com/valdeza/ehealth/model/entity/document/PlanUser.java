/*
 * Holds a plan id and name together with a nested UserInfo object.
 */
package com.valdeza.ehealth.model.entity.document;

import com.valdeza.ehealth.model.entity.user.UserInfo;

/**
 * 计划用户
 */
public class PlanUser {
    public long planId;
    public String planName;
    public UserInfo basUserObj;//-基本用户信息	object
}
