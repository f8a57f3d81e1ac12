/*
 * Holds only the evaId whose detail is asked for.
 */
package com.valdeza.ehealth.model.param;

public class EvaDetailRequest {
    public long evaId;

    public EvaDetailRequest(long evaId) {
        this.evaId = evaId;
    }
}
