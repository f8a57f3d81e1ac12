/*
 * Holds packIds as one String, unlike the long array in PackSubmitRequest.
 */
package com.valdeza.ehealth.model.param;

public class PackItemRequest {
    public String packIds;

    public PackItemRequest(String packIds) {
        this.packIds = packIds;
    }
}
