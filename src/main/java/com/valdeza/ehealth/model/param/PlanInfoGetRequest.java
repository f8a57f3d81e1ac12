/*
 * Holds the planId and userId whose plan info is asked for.
 */
package com.valdeza.ehealth.model.param;

public class PlanInfoGetRequest {
    public long planId;
    public long userId;
}
