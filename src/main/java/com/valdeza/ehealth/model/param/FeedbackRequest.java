/*
 * Holds a feedback entry of type fbType; its two constructors fill different field sets.
 */
package com.valdeza.ehealth.model.param;

public class FeedbackRequest {
    public long fbType;
    public String content;
    public String contact;
    public long busiId;
    public long userTo;

    /**
     * Fills fbType, content and contact; busiId and userTo stay 0.
     */
    public FeedbackRequest(long fbType, String content, String contact) {
        this.fbType = fbType;
        this.content = content;
        this.contact = contact;
    }

    /**
     * Fills fbType, busiId, content and userTo; contact stays null.
     */
    public FeedbackRequest(long fbType, long busiId, String content, long userTo) {
        this.fbType = fbType;
        this.busiId = busiId;
        this.content = content;
        this.userTo = userTo;
    }
}
