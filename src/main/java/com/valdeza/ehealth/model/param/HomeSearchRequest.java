/*
 * Holds a search key, set by the constructor, and an int type defaulting to 0.
 */
package com.valdeza.ehealth.model.param;

public class HomeSearchRequest {
    public int type;
    public String key;

    public HomeSearchRequest(String key) {
        this.key = key;
    }
}
