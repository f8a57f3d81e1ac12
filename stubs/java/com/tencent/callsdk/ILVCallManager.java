// Stand-in for the Tencent call SDK: a plain stand-in (no peer device or media here). Only the members this app uses.
package com.tencent.callsdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** init and the listener lists succeed (return 0); no call ever comes in, so rejectCall finds none. */
public class ILVCallManager {
    /** Returned by rejectCall: there is no such call. */
    public static final int ERR_NO_CALL = -1;

    private static final ILVCallManager INSTANCE = new ILVCallManager();

    private final List<ILVIncomingListener> incomingListeners = new CopyOnWriteArrayList<>();
    private ILVCallConfig config;

    public static ILVCallManager getInstance() {
        return INSTANCE;
    }

    private ILVCallManager() {
    }

    public int init(ILVCallConfig config) {
        this.config = config;
        return 0;
    }

    public int addIncomingListener(ILVIncomingListener listener) {
        if (listener != null && !incomingListeners.contains(listener)) {
            incomingListeners.add(listener);
        }
        return 0;
    }

    public int removeIncomingListener(ILVIncomingListener listener) {
        incomingListeners.remove(listener);
        return 0;
    }

    public int rejectCall(int callId) {
        return ERR_NO_CALL;
    }
}
