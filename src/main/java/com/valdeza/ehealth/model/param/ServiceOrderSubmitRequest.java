/*
 * Holds a service order: servId, familyId, acceptUser, referrUserId, sickName and despIllness.
 */
package com.valdeza.ehealth.model.param;

public class ServiceOrderSubmitRequest {
    public long acceptUser;
    public String despIllness;
    public long familyId;
    public long referrUserId;
    public long servId;
    public String sickName;
}
