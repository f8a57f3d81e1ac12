/*
 * Holds a familyId, idCard with idcCode, mobile and a code with its key for binding a phone card.
 */
package com.valdeza.ehealth.model.param;

public class PhoneCardBindRequest {
    public String code;
    public long familyId;
    public String idCard;
    public String idcCode;
    public String key;
    public String mobile;
}
