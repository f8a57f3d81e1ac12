/*
 * Standalone comment event: one constructor sets newsId and comment, the other sets only
 * commentId, and the unset fields keep their defaults.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.news.Comment;

public class CommentBusiEvent {
    public long newsId;
    public Comment comment;
    public long commentId;

    public CommentBusiEvent(long newsId, Comment comment) {
        this.newsId = newsId;
        this.comment = comment;
    }

    public CommentBusiEvent(long id) {
        this.commentId = id;
    }
}
