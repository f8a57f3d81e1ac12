/*
 * Holds a paged org filter by key, orgType and regCode.
 */
package com.valdeza.ehealth.model.param;

public class OrgListRequest {
    public String key;
    public long orgType;
    public int pageNum;
    public long regCode;
}
