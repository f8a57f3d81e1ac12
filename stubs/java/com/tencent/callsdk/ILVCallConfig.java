// Stand-in for the Tencent call SDK: a plain stand-in (no peer device or media here). Only the members this app uses.
package com.tencent.callsdk;

public class ILVCallConfig {
    private ILVCallNotificationListener notificationListener;
    private boolean autoBusy;

    public ILVCallConfig setNotificationListener(ILVCallNotificationListener listener) {
        notificationListener = listener;
        return this;
    }

    /** Answer a second incoming call with "busy" while in a call. */
    public ILVCallConfig setAutoBusy(boolean autoBusy) {
        this.autoBusy = autoBusy;
        return this;
    }

    public ILVCallNotificationListener getNotificationListener() {
        return notificationListener;
    }

    public boolean isAutoBusy() {
        return autoBusy;
    }
}
