/*
 * Holds a tagName and busiType for adding a contact tag.
 */
package com.valdeza.ehealth.model.param;

public class ContactAddTagRequest {
    public String busiType;
    public String tagName;
}
