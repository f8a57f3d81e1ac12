/*
 * Holds a paged news filter by author, org, tpId, newsStyle, searchKey and int type.
 */
package com.valdeza.ehealth.model.param;

public class NewsListRequest {
    public long authorId;
    public String newsStyle;
    public long orgId;
    public int pageNum;
    public int pageSize;
    public String searchKey;
    public long tpId;
    public int type;
}
