/*
 * Holds only a servId.
 */
package com.valdeza.ehealth.model.param;

public class ServIdRequest {
    public long servId;
}
