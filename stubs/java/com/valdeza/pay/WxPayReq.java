// Stand-in for the maker's WeChat Pay wrapper: the pay request the server returns (JSON, read with Gson).
package com.valdeza.pay;

import com.google.gson.annotations.SerializedName;

public class WxPayReq {
    public String appid;
    public String partnerid;
    public String prepayid;
    @SerializedName("package")
    public String packageValue;
    public String noncestr;
    public String timestamp;
    public String sign;
}
