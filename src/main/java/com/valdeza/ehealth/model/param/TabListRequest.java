/*
 * Holds only the categoryId whose tabs are listed.
 */
package com.valdeza.ehealth.model.param;

public class TabListRequest {
    public long categoryId;

    public TabListRequest(long categoryId) {
        this.categoryId = categoryId;
    }
}
