// Stand-in for the Tencent iLive SDK: a plain stand-in whose login is the IM stand-in's login. Only the members this app uses.
package com.tencent.ilivesdk.core;

import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.ilivesdk.ILiveCallBack;

/** Logs the account into (and out of) the IM stand-in; callbacks may be null. */
public class ILiveLoginManager {
    private static final ILiveLoginManager INSTANCE = new ILiveLoginManager();

    public static ILiveLoginManager getInstance() {
        return INSTANCE;
    }

    private ILiveLoginManager() {
    }

    public void iLiveLogin(String identifier, String userSig, final ILiveCallBack cb) {
        TIMManager.getInstance().login(identifier, userSig, relay(cb));
    }

    public void iLiveLogout(final ILiveCallBack cb) {
        TIMManager.getInstance().logout(relay(cb));
    }

    /** The logged-in account, empty when nobody is logged in. */
    public String getMyUserId() {
        return TIMManager.getInstance().getLoginUser();
    }

    @SuppressWarnings("unchecked")
    private static TIMCallBack relay(final ILiveCallBack cb) {
        return new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                if (cb != null) {
                    cb.onError("IMSDK", code, desc);
                }
            }

            @Override
            public void onSuccess() {
                if (cb != null) {
                    cb.onSuccess(null);
                }
            }
        };
    }
}
