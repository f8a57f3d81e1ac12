/*
 * Holds a signId and the signImg string for its signature.
 */
package com.valdeza.ehealth.model.param;

public class SignatureRequest {
    public long signId;
    public String signImg;
}
