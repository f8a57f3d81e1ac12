/*
 * Holds only the relId whose relation info is asked for.
 */
package com.valdeza.ehealth.model.param;

public class RelationInfoRequest {
    public long relId;
}
