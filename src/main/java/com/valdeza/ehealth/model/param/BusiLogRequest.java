/*
 * Holds the busiId, busiType, opTable, opType and status of a busi log query.
 */
package com.valdeza.ehealth.model.param;

public class BusiLogRequest {
    public long busiId;
    public long busiType;
    public int opTable;
    public long opType;
    public long status;
}
