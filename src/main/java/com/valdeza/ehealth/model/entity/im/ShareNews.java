/*
 * News share payload: an id, a title, an image URL and HTML content.
 */
package com.valdeza.ehealth.model.entity.im;

public class ShareNews {
    public long newsId;
    public String title;
    public String imgUrl;
    public String htmlContent;
}
