/*
 * Holds the applyId, new status and desp of an apply operation.
 */
package com.valdeza.ehealth.model.param;

public class ApplyOpRequest {
    public long applyId;
    public String desp;
    public long status;
}
