/*
 * Organization share payload that holds only its id and name.
 */
package com.valdeza.ehealth.model.entity.im;

/**
 * 分享的机构
 */
public class ShareOrg {
    public long orgId;
    public String orgNames;// 机构名称
}
