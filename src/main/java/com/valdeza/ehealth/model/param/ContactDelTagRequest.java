/*
 * Holds only the tagId of the contact tag to delete.
 */
package com.valdeza.ehealth.model.param;

public class ContactDelTagRequest {
    public long tagId;
}
