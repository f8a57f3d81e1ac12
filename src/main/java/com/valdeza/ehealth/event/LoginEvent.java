/*
 * Carries one UserInfo in userObj and the imUserSign string beside it.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.user.UserInfo;

public class LoginEvent extends BaseEvent {
    public String imUserSign;
    public UserInfo userObj;
}
