package com.valdeza.ehealth.model.param;

public class VisitUserRequest {
    public String date;
    public long userId;

    public VisitUserRequest(long userId) {
        this.userId = userId;
    }
}
