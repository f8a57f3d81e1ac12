/*
 * Holds only the new pwd string.
 */
package com.valdeza.ehealth.model.param;

public class PwdResetRequest {
    public String pwd;
}
