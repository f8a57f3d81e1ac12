/*
 * Holds a search key from the constructor, with type, pageNum and pageSize defaulting to 0.
 */
package com.valdeza.ehealth.model.param;

public class SearchRequest {
    public int pageNum;
    public int pageSize;
    public long type;
    public String key;

    public SearchRequest(String key) {
        this.key = key;
    }
}
