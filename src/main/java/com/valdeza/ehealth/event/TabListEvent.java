/*
 * Event message carrying a list of news tabs in newsTabList.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.news.TabInfo;
import java.util.List;

public class TabListEvent extends BaseEvent {
    public List<TabInfo> newsTabList;
}
