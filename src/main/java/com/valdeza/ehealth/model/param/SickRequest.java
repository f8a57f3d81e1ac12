/*
 * Declares no fields, so an instance carries no values.
 */
package com.valdeza.ehealth.model.param;

public class SickRequest {
}
