// Stand-in for the Tencent call SDK: a plain stand-in (no peer device or media here). Only the members this app uses.
package com.tencent.callsdk;

/** Never called: no call notifications arrive here. */
public interface ILVCallNotificationListener {
    void onRecvNotification(int notifId, ILVCallNotification notification);
}
