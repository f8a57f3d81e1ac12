/*
 * Holds a paged special-service filter by acceptId, orgId, key and ishowDraft.
 */
package com.valdeza.ehealth.model.param;

public class SpecialServiceListRequest {
    public long acceptId;
    public String key;
    public long ishowDraft;
    public long orgId;
    public int pageNum;
    public int pageSize;
}
