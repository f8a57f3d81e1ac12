/*
 * Holds a paged team filter by orgId, drId and key.
 */
package com.valdeza.ehealth.model.param;

public class TeamListRequest {
    public long orgId;
    public String key;
    public long drId;
    public int pageNum;
    public int pageSize;
}
