/*
 * Holds only the mhisId of the medication record to delete.
 */
package com.valdeza.ehealth.model.param;

public class DelMedicationRequest {
    public long mhisId;
}
