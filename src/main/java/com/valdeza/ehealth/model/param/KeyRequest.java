/*
 * Holds a single int type, set through the constructor.
 */
package com.valdeza.ehealth.model.param;

public class KeyRequest {
    public int type;

    public KeyRequest(int type) {
        this.type = type;
    }
}
