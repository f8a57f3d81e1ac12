/*
 * Holds a single date string as the only request field.
 */
package com.valdeza.ehealth.model.param;

public class DateRequest {
    public String date;
}
