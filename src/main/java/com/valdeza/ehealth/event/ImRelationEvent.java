/*
 * Carries familyId, relId, familyRelationName and one UserInfo, beside BaseEvent's state.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.user.UserInfo;

public class ImRelationEvent extends BaseEvent {
    public long familyId;
    public String familyRelationName;
    public long relId;
    public UserInfo userInfo;
}
