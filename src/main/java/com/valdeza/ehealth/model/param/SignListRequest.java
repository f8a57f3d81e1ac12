package com.valdeza.ehealth.model.param;

/**
 * Holds a paged sign-list filter by status, type, key and clientIdCard; only userId is set by the
 * constructor, the rest default to 0 or null.
 */
public class SignListRequest {
    public String clientIdCard;
    public String key;
    public int pageNum;
    public int pageSize;
    public int status;
    public int type;
    public long userId;

    public SignListRequest(long userId) {
        this.userId = userId;
    }
}
