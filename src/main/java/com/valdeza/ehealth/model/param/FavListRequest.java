/*
 * Holds the opType and busiType that select a favourites list; both are set by the constructor.
 */
package com.valdeza.ehealth.model.param;

public class FavListRequest {
    public long opType;
    public long busiType;

    public FavListRequest(long opType, long busiType) {
        this.opType = opType;
        this.busiType = busiType;
    }
}
