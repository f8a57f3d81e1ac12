// Stand-in for the Tencent call SDK: a plain stand-in (no peer device or media here). Only the members this app uses.
package com.tencent.callsdk;

/** Never called: no call comes in here. */
public interface ILVIncomingListener {
    void onNewIncomingCall(int callId, int callType, ILVIncomingNotification notification);
}
