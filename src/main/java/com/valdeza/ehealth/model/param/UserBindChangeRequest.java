/*
 * Request parameters carrying a user id, old account, password and new account as public fields.
 */
package com.valdeza.ehealth.model.param;

public class UserBindChangeRequest {
    public long userId;
    public String accountOld;
    public String pwd;
    public String accountNew;
}
