/*
 * Holds a tagId and the new tagName to give it.
 */
package com.valdeza.ehealth.model.param;

public class ContactUpdateTagRequest {
    public long tagId;
    public String tagName;
}
