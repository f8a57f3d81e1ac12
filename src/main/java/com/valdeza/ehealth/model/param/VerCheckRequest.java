package com.valdeza.ehealth.model.param;

public class VerCheckRequest {
    public int verCode;
    public String verName;

    public VerCheckRequest(int verCode, String verName) {
        this.verCode = verCode;
        this.verName = verName;
    }
}
