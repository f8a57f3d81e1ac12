/*
 * Holds a signId and int type selecting its items.
 */
package com.valdeza.ehealth.model.param;

public class SignItemRequest {
    public long signId;
    public int type;
}
