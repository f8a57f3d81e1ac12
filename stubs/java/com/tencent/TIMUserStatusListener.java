// Stand-in for the Tencent IM SDK (in-process message store; see IMStore). Only the members this app uses.
package com.tencent;

/** Never called here: one process, one login, so no other device can force this one offline. */
public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
