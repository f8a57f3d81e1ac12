/*
 * Search history row stored through xUtils. The database assigns id because autoGen is true, while
 * the caller sets type and history.
 */
package com.valdeza.ehealth.model.entity.news;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "History")
public class History {
    @Column(name = "id", isId = true, autoGen = true)
    public int id;

    /**
     * 搜索历史的类型
     */
    @Column(name = "type")
    public int type;
    @Column(name = "history")
    public String history;
}
