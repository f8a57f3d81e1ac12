package com.valdeza.ehealth.model.param;

public class UserVisitListRequest {
    public int pageNum;
    public long userId;
}
