/*
 * Event message carrying one UserInfo in userObj for its listeners.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.user.UserInfo;

public class UserSearchEvent extends BaseEvent {
    public UserInfo userObj;
}
