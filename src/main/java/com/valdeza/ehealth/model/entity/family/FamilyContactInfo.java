/*
 * Plain holder of family ID, relation ID, phone and linked user.
 */
package com.valdeza.ehealth.model.entity.family;

import com.valdeza.ehealth.model.entity.user.UserInfo;

public class FamilyContactInfo {

    public long familyId;

    public long relId;

    public String phone;

    public UserInfo userObj;
}
