/*
 * Request parameters holding just a user id as a public mutable long.
 */
package com.valdeza.ehealth.model.param;

public class DocumentInfoRequest {
    public long userId;
}
