package com.valdeza.ehealth.model.param;

public class UpdatePwdRequest {
    public String pwd;

    public UpdatePwdRequest(String pwd) {
        this.pwd = pwd;
    }
}
