/*
 * Hands out a new EventApiImpl, which reuses ApiClient's cached services.
 */
package com.valdeza.ehealth.network.api;

public class EventApiFactory {

    public static EventApi create() {
        return new EventApiImpl();
    }
}
