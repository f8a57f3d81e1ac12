/*
 * Holds only the familyId whose blood pressure data is asked for.
 */
package com.valdeza.ehealth.model.param;

public class BloodPressureRequest {
    public long familyId;

    public BloodPressureRequest(long familyId) {
        this.familyId = familyId;
    }
}
