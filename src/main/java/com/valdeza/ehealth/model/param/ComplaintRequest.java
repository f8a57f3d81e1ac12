/*
 * Holds a complaint about a busi item, naming user, doctor, org, cptType, desp and remark.
 */
package com.valdeza.ehealth.model.param;

public class ComplaintRequest {
    public long busiId;
    public long userId;
    public long cptType;
    public long drId;
    public String desp;
    public long orgId;
    public String remark;

    /**
     * Sets all seven fields at once; four of the first five are longs, so passing them out of
     * order still compiles.
     */
    public ComplaintRequest(long busiId, long userId, long cptType, long drId, String desp, long orgId, String remark) {
        this.busiId = busiId;
        this.userId = userId;
        this.cptType = cptType;
        this.drId = drId;
        this.desp = desp;
        this.orgId = orgId;
        this.remark = remark;
    }
}
