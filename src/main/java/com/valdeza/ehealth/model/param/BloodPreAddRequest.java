/*
 * Holds one blood pressure reading; the constructor fixes familyId, other fields default to zero
 * or null.
 */
package com.valdeza.ehealth.model.param;

public class BloodPreAddRequest {
    public int preHigh;
    public int preLow;
    public int prePulse;
    public String timeTest;
    public long familyId;

    public BloodPreAddRequest(long familyId) {
        this.familyId = familyId;
    }
}
