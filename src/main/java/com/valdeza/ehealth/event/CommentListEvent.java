/*
 * Event carrying a list of Comment entries and an end flag; the int constructor sets eventType.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.news.Comment;

import java.util.List;

public class CommentListEvent extends BaseEvent {
    public List<Comment> commentList;
    public boolean end;

    public CommentListEvent() {
    }

    public CommentListEvent(int eventType) {
        super(eventType);
    }
}
