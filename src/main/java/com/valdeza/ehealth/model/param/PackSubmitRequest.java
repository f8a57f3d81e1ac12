/*
 * Holds a signId and an array of packIds to submit for it.
 */
package com.valdeza.ehealth.model.param;

public class PackSubmitRequest {
    public long[] packIds;
    public long signId;
}
