/*
 * Holds a planId and userId, both set by the constructor.
 */
package com.valdeza.ehealth.model.param;

public class PlanItemRequest {
    public long planId;
    public long userId;

    public PlanItemRequest(long planId, long userId) {
        this.planId = planId;
        this.userId = userId;
    }
}
