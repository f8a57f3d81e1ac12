/*
 * Detail page row holding a news item, authors or a comment, ordered by type.
 */
package com.valdeza.ehealth.model.entity.news;

import java.util.List;

/**
 * Description: 资讯
 */

public class NewsDetailLayoutItem implements Comparable<NewsDetailLayoutItem> {
    /**
     * 类型，决定排列顺序
     */
    public int type;

    public News news;
    public List<AuthorInfo> authorList;
    public Comment comment;

    /**
     * Ascending order: items of types 1, 3 and 2 sort as 1, 2, 3, and equal types compare as 0.
     */
    @Override
    public int compareTo(NewsDetailLayoutItem o) {
        if (this.type > o.type) {
            return 1;
        } else if (this.type < o.type) {
            return -1;
        } else {

            return 0;
        }

    }
}
