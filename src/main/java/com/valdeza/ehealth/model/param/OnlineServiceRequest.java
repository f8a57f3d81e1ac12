/*
 * Holds a float price and an int type for an online service.
 */
package com.valdeza.ehealth.model.param;

public class OnlineServiceRequest {
    public float price;
    public int type;
}
