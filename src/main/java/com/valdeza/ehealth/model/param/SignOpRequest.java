package com.valdeza.ehealth.model.param;

import java.util.List;

/**
 * Holds one opType, status and desp applied to every id in signIds.
 */
public class SignOpRequest {
    public String desp;
    public long opType;
    public List<Long> signIds;
    public long status;
}
