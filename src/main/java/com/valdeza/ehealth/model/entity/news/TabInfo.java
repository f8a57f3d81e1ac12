/*
 * Channel row stored by xUtils in TAB_INFO, with tabId as a key the caller sets; tabs compare by
 * sort in descending order.
 */
package com.valdeza.ehealth.model.entity.news;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 频道实体类
 */
@Table(name = "TAB_INFO")
public class TabInfo implements Comparable<TabInfo> {

    @Column(name = "tabId", isId = true, autoGen = false)
    public long tabId;//频道ID
    @Column(name = "tabName")
    public String tabName;//频道名称
    @Column(name = "focus")
    public boolean focus = true;
    @Column(name = "sort")
    public int sort;
    @Column(name = "isSort")
    public int isSort;//新增频道属性

    // 按 sort 降序排列
    @Override
    public int compareTo(TabInfo o) {
        // The comparison is reversed: tabs with sort 5, 2 and 9 order as 9, 5, 2, and equal sort
        // values compare as 0.
        if (o.sort > this.sort) {
            return 1;
        } else if (o.sort < this.sort) {
            return -1;
        } else {
            return 0;
        }
    }
}
