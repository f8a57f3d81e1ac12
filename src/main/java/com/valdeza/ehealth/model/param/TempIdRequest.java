package com.valdeza.ehealth.model.param;

/**
 * Names one follow-up template.
 */
public class TempIdRequest {
    public long tempId;

    public TempIdRequest(long tempId) {
        this.tempId = tempId;
    }
}
