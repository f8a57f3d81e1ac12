/*
 * Holds a busiId and pageNum for one page of a list.
 */
package com.valdeza.ehealth.model.param;

public class ListRequest {
    public long busiId;
    public int pageNum;
}
