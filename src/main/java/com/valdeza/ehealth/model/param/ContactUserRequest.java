/*
 * Holds a list of phone numbers for a contact user lookup.
 */
package com.valdeza.ehealth.model.param;

import java.util.List;

public class ContactUserRequest {
    public List<String> phones;
}
