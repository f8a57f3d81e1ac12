/*
 * Holds the userTo whose evaluated orders are paged with pageNum and pageSize.
 */
package com.valdeza.ehealth.model.param;

public class OrderEvaluatedRequest {
    public int pageNum;
    public int pageSize;
    public long userTo;
}
