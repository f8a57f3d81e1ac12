/*
 * Holds a step operation on servId: opType, status and stepType.
 */
package com.valdeza.ehealth.model.param;

public class OrderStepOpRequest {
    public long opType;
    public long servId;
    public int status;
    public int stepType;
}
