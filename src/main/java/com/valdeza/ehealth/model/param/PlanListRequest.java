/*
 * Holds a paged plan filter by isOk, isUserOrg, key, org, tpId and sortType.
 */
package com.valdeza.ehealth.model.param;

public class PlanListRequest {
    public long isOk;
    public int isUserOrg;
    public String key;
    public long orgId;
    public int pageNum;
    public int pageSize;
    public long sortType;
    public long tpId;
}
