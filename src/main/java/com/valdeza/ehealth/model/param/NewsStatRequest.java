/*
 * Holds only the newsId to count a stat for.
 */
package com.valdeza.ehealth.model.param;

public class NewsStatRequest {
    public long newsId;

    public NewsStatRequest(long newsId) {
        this.newsId = newsId;
    }
}
