/*
 * Holds a servId and pageNum for one page of service evaluations.
 */
package com.valdeza.ehealth.model.param;

public class ServiceEvaRequest {
    public int pageNum;
    public long servId;
}
