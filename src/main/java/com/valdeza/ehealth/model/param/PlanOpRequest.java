/*
 * Holds an operation opType on an item of a plan for a drId.
 */
package com.valdeza.ehealth.model.param;

public class PlanOpRequest {
    public long drId;
    public long itemId;
    public long opType;
    public long planId;
}
