package com.valdeza.ehealth.network.api;

import com.valdeza.ehealth.event.BaseEvent;

public interface EventCallback {

    void onSuccess2(BaseEvent event);
    void onFailure(BaseEvent event);

}
