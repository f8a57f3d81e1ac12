/*
 * Holds the account to apply to and a desp message.
 */
package com.valdeza.ehealth.model.param;

public class IMApplyRequest {
    public String account;
    public String desp;
}
