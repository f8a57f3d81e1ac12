package com.valdeza.ehealth.model.param;

public class UserInfoRequest {
    public long familyId;
    public long userId;
}
