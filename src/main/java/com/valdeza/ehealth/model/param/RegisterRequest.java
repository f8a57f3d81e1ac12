package com.valdeza.ehealth.model.param;

/**
 * Body of userRegist.mo: the phone with the SMS code and its key from verifyCodeSend.mo, plus the
 * app version and device id.
 */
public class RegisterRequest {
    public String key;
    public String phone;
    public String code;
    public String appVer;
    public String imei;

    public static RegisterRequest createRegisterReq(String key, String phone, String code, String appVer, String imei) {
        RegisterRequest request = new RegisterRequest();
        request.key = key;
        request.phone = phone;
        request.code = code;
        request.appVer = appVer;
        request.imei = imei;
        return request;
    }
}
