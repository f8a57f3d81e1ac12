package com.valdeza.ehealth.model.param;

/**
 * A page of follow-up templates: those of userId (0 = the shared library), optionally only those
 * whose title contains key.
 */
public class TempListRequest {
    public long userId;
    public String key;
    public int pageNum;
    public int pageSize;
}
