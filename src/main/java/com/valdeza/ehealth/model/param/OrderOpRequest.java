/*
 * Holds the servId an operation targets and its desp, both set by the constructor.
 */
package com.valdeza.ehealth.model.param;

public class OrderOpRequest {
    public long servId;
    public String desp;

    public OrderOpRequest(long servId, String desp) {
        this.servId = servId;
        this.desp = desp;
    }
}
