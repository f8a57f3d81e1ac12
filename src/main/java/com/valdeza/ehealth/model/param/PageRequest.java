/*
 * Holds only pageNum and pageSize for a paged list.
 */
package com.valdeza.ehealth.model.param;

public class PageRequest {
    public int pageNum;
    public int pageSize;
}
