package com.valdeza.ehealth.model.param;

public class UpdateUserInfoRequest {
    public String birth;
    public String blood;
    public int gender;
    public long height;
    public String idCard;
    public String nickName;
    public String userName;
    public long weight;
}
