// Stand-in for the BiliShare socialize SDK: sharing needs the social apps and their servers, which are not here, so
// every share reports onStart and then onError with ST_CODE_ERROR ("share not available"); nothing is sent.
package com.bilibili.socialize.share.core;

import android.app.Activity;

import com.bilibili.socialize.share.core.error.BiliShareStatusCode;
import com.bilibili.socialize.share.core.shareparam.BaseShareParam;

public final class BiliShare {
    private static final BiliShare GLOBAL = new BiliShare();

    private BiliShare() {
    }

    public static BiliShare global() {
        return GLOBAL;
    }

    public void share(Activity activity, SocializeMedia type, BaseShareParam params, SocializeListeners.ShareListener listener) {
        if (listener != null) {
            listener.onStart(type);
            listener.onError(type, BiliShareStatusCode.ST_CODE_ERROR, new UnsupportedOperationException("share not available"));
        }
    }
}
