/*
 * Holds a dictType with the upId of its parent entry.
 */
package com.valdeza.ehealth.model.param;

public class DictListRequest {
    public long dictType;
    public long upId;
}
