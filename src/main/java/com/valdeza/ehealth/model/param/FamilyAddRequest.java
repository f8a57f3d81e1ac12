/*
 * Holds a family member to add: name, mobile, familyRelation and isCheck.
 */
package com.valdeza.ehealth.model.param;

public class FamilyAddRequest {
    public long familyRelation;
    public long isCheck;
    public String mobile;
    public String name;
}
