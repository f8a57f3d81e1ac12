/*
 * Holds a paged order filter by goodsType, servId and status string.
 */
package com.valdeza.ehealth.model.param;

public class OrderListRequest {
    public long goodsType;
    public int pageNum;
    public long servId;
    public String status;
}
