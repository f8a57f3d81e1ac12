/*
 * Holds one blood sugar value with its bsType and dates; only familyId is set by the constructor.
 */
package com.valdeza.ehealth.model.param;

public class BloodSugarAddRequest {
    public long bsType;
    public float bsValue;
    public String logDate;
    public String timeTest;
    public long familyId;

    public BloodSugarAddRequest(long familyId) {
        this.familyId = familyId;
    }
}
