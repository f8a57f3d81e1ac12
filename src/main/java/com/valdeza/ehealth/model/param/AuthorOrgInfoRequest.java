/*
 * Holds an authorId with an orgId and its orgIdEncrypt string form.
 */
package com.valdeza.ehealth.model.param;

public class AuthorOrgInfoRequest {
    public long authorId;
    public long orgId;
    public String orgIdEncrypt;
}
