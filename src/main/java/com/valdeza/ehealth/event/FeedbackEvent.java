/*
 * Carries one Comment in comment and a long fbId beside it.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.news.Comment;

public class FeedbackEvent extends BaseEvent {
    public Comment comment;
    public long fbId;
}
