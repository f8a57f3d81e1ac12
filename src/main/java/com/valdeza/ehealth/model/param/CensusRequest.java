/*
 * Holds only the drId whose census is asked for.
 */
package com.valdeza.ehealth.model.param;

public class CensusRequest {
    public long drId;
}
