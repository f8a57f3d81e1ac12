/*
 * Holds the orgId, drId and goodsType that select a service list; the constructor takes all three
 * longs in that order.
 */
package com.valdeza.ehealth.model.param;

public class ServiceListRequest {
    public long orgId;
    public long drId;
    public long goodsType;

    public ServiceListRequest(long orgId, long drId, long goodsType) {
        this.orgId = orgId;
        this.drId = drId;
        this.goodsType = goodsType;
    }
}
