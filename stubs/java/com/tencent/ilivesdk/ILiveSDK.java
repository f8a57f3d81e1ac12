// Stand-in for the Tencent iLive SDK: a plain stand-in whose login is the IM stand-in's login. Only the members this app uses.
package com.tencent.ilivesdk;

import android.content.Context;

import com.tencent.TIMManager;

public class ILiveSDK {
    private static final ILiveSDK INSTANCE = new ILiveSDK();
    private int appId;
    private int accountType;

    public static ILiveSDK getInstance() {
        return INSTANCE;
    }

    private ILiveSDK() {
    }

    /** Keeps the ids and sets up the IM stand-in; always succeeds. */
    public void initSdk(Context context, int appId, int accountType) {
        this.appId = appId;
        this.accountType = accountType;
        TIMManager.getInstance().init(context);
    }

    public int getAppId() {
        return appId;
    }

    public int getAccountType() {
        return accountType;
    }
}
