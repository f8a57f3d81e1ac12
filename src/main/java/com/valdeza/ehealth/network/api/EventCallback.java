/*
 * Gets a BaseEvent when a call succeeds or when it fails.
 */
package com.valdeza.ehealth.network.api;

import com.valdeza.ehealth.event.BaseEvent;

public interface EventCallback {

    void onSuccess(BaseEvent event);
    void onFailure(BaseEvent event);

}
