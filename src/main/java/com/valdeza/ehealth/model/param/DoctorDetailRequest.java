/*
 * Holds an array of userIds whose doctor details are asked for in one call.
 */
package com.valdeza.ehealth.model.param;

public class DoctorDetailRequest {
    public long[] userIds;
}
