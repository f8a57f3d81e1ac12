package com.valdeza.ehealth.model.param;

public class UserPlanLIstReq {
    public boolean isDocSend;
    public int pageNum;
    public long status;
    public long userId;
}
