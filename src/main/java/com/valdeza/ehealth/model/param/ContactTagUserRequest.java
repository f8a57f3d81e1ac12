/*
 * Holds the tagId and the account list to attach to that tag.
 */
package com.valdeza.ehealth.model.param;

import java.util.List;

public class ContactTagUserRequest {
    public List<String> accounts;
    public long tagId;
}
