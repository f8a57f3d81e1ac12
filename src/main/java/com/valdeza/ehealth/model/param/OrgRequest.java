/*
 * Holds only an orgId, set through the constructor.
 */
package com.valdeza.ehealth.model.param;

public class OrgRequest {
    public long orgId;

    public OrgRequest(long orgId) {
        this.orgId = orgId;
    }
}
