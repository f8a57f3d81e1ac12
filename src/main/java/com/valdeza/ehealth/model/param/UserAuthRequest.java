/*
 * Request parameters made of eight idc-prefixed strings plus a list of image strings; the
 * constructor sets only imgs, so every idc field stays null until a caller assigns it.
 */
package com.valdeza.ehealth.model.param;

import java.util.List;

public class UserAuthRequest {
    public String idcName;
    public String idcSex;
    public String idcBirth;
    public String idcAddress;
    public String idcNation;
    public String idcCode;
    public String idcValidityStart;
    public String idcValidityEnd;
    public List<String> imgs;

    public UserAuthRequest(List<String> imgs) {
        this.imgs = imgs;
    }
}
