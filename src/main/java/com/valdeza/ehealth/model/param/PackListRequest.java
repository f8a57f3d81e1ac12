/*
 * Holds the orgId and ptId that select a pack list, both set by the constructor.
 */
package com.valdeza.ehealth.model.param;

public class PackListRequest {
    public long orgId;
    public long ptId;

    public PackListRequest(long orgId, long ptId) {
        this.orgId = orgId;
        this.ptId = ptId;
    }
}
