/*
 * Holds updates to relation relId: name, mobile, mobileUrgent, remark, sortTop and opType.
 */
package com.valdeza.ehealth.model.param;

public class RelationUpdateRequest {
    public String mobile;
    public String mobileUrgent;
    public String name;
    public long opType;
    public long relId;
    public String remark;
    public long sortTop;
}
