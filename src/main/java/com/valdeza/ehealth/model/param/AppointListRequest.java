package com.valdeza.ehealth.model.param;

/**
 * Holds a paged appointment-list filter by status and subscribe_day string.
 */
public class AppointListRequest {
    public int pageNum;
    public int pageSize;
    public String status;
    public String subscribe_day;
}
