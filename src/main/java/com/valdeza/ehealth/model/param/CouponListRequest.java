/*
 * Holds a paged coupon-list filter with pageNum, pageSize and status.
 */
package com.valdeza.ehealth.model.param;

public class CouponListRequest {
    public int pageNum;
    public int pageSize;
    public long status;
}
