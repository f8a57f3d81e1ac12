package com.valdeza.ehealth.model.param;

/**
 * Body of userLogin.mo. identify tells how code is to be checked: 1 = password, 2 = SMS code
 * (key is the code key from verifyCodeSend.mo), 3 = automatic login (account is the user id and
 * code the digest of user id + imei).
 */
public class LoginRequest {
    public String account;
    public String code;
    public String key;
    public String appVer;
    public String imei;
    public int identify;

    public static LoginRequest createLoginRequest(String account, String code, String key, String appVer,
                                                  String imei, int identify) {
        LoginRequest request = new LoginRequest();
        request.account = account;
        request.code = code;
        request.key = key;
        request.appVer = appVer;
        request.imei = imei;
        request.identify = identify;
        return request;
    }
}
