/*
 * Holds a status with pageNum and pageSize for paging service orders.
 */
package com.valdeza.ehealth.model.param;

public class ServiceOrderRequest {
    public int pageNum;
    public int pageSize;
    public long status;
}
