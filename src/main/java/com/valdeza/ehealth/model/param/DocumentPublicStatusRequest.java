/*
 * Holds a familyId and the publicStatus to set for its document.
 */
package com.valdeza.ehealth.model.param;

public class DocumentPublicStatusRequest {
    public long familyId;
    public int publicStatus;
}
