/*
 * Carries one UserInfo in userObj and imUserSign, like LoginEvent.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.user.UserInfo;

public class RegisterEvent extends BaseEvent {
    public String imUserSign;
    public UserInfo userObj;
}
