/*
 * Holds account, password, authorId and type for binding a doctor account.
 */
package com.valdeza.ehealth.model.param;

public class DoctorBindRequest {
    public String account;
    public long authorId;
    public String password;
    public long type;
}
