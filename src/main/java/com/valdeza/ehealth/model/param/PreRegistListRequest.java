/*
 * Holds the userId and status filtering a pre-registration list.
 */
package com.valdeza.ehealth.model.param;

public class PreRegistListRequest {
    public long status;
    public long userId;
}
