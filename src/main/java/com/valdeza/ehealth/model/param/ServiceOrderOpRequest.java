/*
 * Holds an orderId and the status to set on it.
 */
package com.valdeza.ehealth.model.param;

public class ServiceOrderOpRequest {
    public long orderId;
    public long status;
}
