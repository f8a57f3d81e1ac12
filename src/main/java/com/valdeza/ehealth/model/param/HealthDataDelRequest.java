/*
 * Holds the dataId and the int dataType of one health data entry to delete, both set by the
 * constructor.
 */
package com.valdeza.ehealth.model.param;

public class HealthDataDelRequest {
    public long dataId;
    public int dataType;

    public HealthDataDelRequest(long dataId, int dataType) {
        this.dataId = dataId;
        this.dataType = dataType;
    }
}
