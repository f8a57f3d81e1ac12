/*
 * Holds the name, mobile, familyRelation, userId and desp of an apply-add request.
 */
package com.valdeza.ehealth.model.param;

public class ApplyAddRequest {
    public String desp;
    public long familyRelation;
    public String mobile;
    public String name;
    public long userId;
}
