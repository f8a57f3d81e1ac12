// Stand-in for the Tencent IM SDK (in-process message store; see IMStore). Only the members this app uses.
package com.tencent;

/**
 * Offline push goes to a device the SDK put in the background (TIMManager.doBackground), which this
 * app never does, so the store never calls this listener; it is only kept.
 */
public interface TIMOfflinePushListener {
    void handleNotification(TIMOfflinePushNotification notification);
}
