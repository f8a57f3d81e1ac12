/*
 * Holds a familyId from the constructor plus addUser, busiType and pageNum for paging diary
 * entries.
 */
package com.valdeza.ehealth.model.param;

public class HealthDialyListRequest {
    public long addUser;
    public long busiType;
    public int pageNum;
    public long familyId;

    public HealthDialyListRequest(long familyId) {
        this.familyId = familyId;
    }
}
