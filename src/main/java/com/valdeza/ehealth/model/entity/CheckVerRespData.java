package com.valdeza.ehealth.model.entity;

/**
 * Holds a version-check reply: app number, version, remark, url and force flag.
 */
public class CheckVerRespData {
    public long appNo;
    public String appVer;
    public String remark;
    public String url;
    // 0不强制、1强制
    public int isForce;
}
