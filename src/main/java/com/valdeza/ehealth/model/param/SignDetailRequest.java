/*
 * Holds only the signId whose detail is asked for.
 */
package com.valdeza.ehealth.model.param;

public class SignDetailRequest {
    public long signId;

    public SignDetailRequest(long signId) {
        this.signId = signId;
    }
}
