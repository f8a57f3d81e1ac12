/*
 * Holds a single busiId, set once through the constructor.
 */
package com.valdeza.ehealth.model.param;

public class BusiRequest {
    public long busiId;

    public BusiRequest(long busiId) {
        this.busiId = busiId;
    }
}
