/*
 * Holds only the perId whose pre-registration detail is asked for.
 */
package com.valdeza.ehealth.model.param;

public class PreRegistDetailRequest {
    public long perId;
}
