/*
 * Holds a drId and pageNum for one page of mind entries.
 */
package com.valdeza.ehealth.model.param;

public class MindListRequest {
    public long drId;
    public int pageNum;
}
