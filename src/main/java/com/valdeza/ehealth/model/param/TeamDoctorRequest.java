/*
 * Holds only the signId whose team doctors are asked for.
 */
package com.valdeza.ehealth.model.param;

public class TeamDoctorRequest {
    public long signId;
}
