/*
 * Holds only the acceptId whose draws are listed, set through the constructor.
 */
package com.valdeza.ehealth.model.param;

public class DrawListRequest {
    public long acceptId;

    public DrawListRequest(long acceptId) {
        this.acceptId = acceptId;
    }
}
