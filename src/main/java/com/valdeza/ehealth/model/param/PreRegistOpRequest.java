/*
 * Holds the perId, new status and desp of a pre-registration operation.
 */
package com.valdeza.ehealth.model.param;

public class PreRegistOpRequest {
    public String desp;
    public long perId;
    public long status;
}
