/*
 * Holds a single search key string.
 */
package com.valdeza.ehealth.model.param;

public class KeySearchRequest {
    public String key;
}
