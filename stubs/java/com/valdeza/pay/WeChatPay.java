// Stand-in for the maker's WeChat Pay wrapper: WeChat is not installed here, so isInstall() and isPaySupported()
// answer false and pay() sends nothing (the order stays unpaid).
package com.valdeza.pay;

import android.content.Context;
import android.util.Log;

public class WeChatPay {
    private final String appId;

    public WeChatPay(Context context, String appId) {
        this.appId = appId;
    }

    public boolean isInstall() {
        return false;
    }

    public boolean isPaySupported() {
        return false;
    }

    public void pay(WxPayReq req) {
        Log.w("WeChatPay", "WeChat is not available; order " + (req != null ? req.prepayid : null) + " stays unpaid");
    }
}
