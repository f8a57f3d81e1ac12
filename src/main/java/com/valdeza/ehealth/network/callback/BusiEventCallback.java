package com.valdeza.ehealth.network.callback;

import com.valdeza.ehealth.event.BaseEvent;

/**
 * Answer to a follow / unfollow (busiLog) request: the new status on success (a BusiEvent with
 * currentStatus), or the failed event.
 */
public interface BusiEventCallback {

    void onFocusStatusChanged(BaseEvent event);

    void onRequestFailed(BaseEvent event);
}
