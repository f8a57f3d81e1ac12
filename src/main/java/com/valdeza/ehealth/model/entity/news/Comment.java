package com.valdeza.ehealth.model.entity.news;

import com.valdeza.ehealth.model.entity.user.UserInfo;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 评论实体类
 */
@Table(name = "Comment")
public class Comment {

    /**
     * autoGen is false, so commentId must be set before saving, and rows with the same id collide.
     */
    @Column(name = "commentId", isId = true, autoGen = false)
    public long commentId;//评论ID
    public UserInfo userSendObj;//发送人
    public UserInfo userReceiveObj;//回复人
    public String comment;//评论内容
    public String timeCreate;//评论创建时间
    public long numGood;//点赞人数
    @Column(name = "fabulous")
    public boolean fabulous = false;//是否点赞

}
