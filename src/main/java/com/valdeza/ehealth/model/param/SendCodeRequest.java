package com.valdeza.ehealth.model.param;

/**
 * Body of verifyCodeSend.mo: the phone to text and the code type.
 */
public class SendCodeRequest {
    public String phone;
    public long type;
}
