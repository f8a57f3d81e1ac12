/*
 * Holds a signId with the itemId and itemIndex of the entry to delete.
 */
package com.valdeza.ehealth.model.param;

public class SignItemDelRequest {
    public long itemId;
    public long itemIndex;
    public long signId;
}
