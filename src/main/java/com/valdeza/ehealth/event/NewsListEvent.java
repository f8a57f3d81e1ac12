/*
 * Carries News entries in newsList together with a boolean end flag.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.news.News;
import java.util.List;

public class NewsListEvent extends BaseEvent {
    public boolean end;
    public List<News> newsList;

    public NewsListEvent() {
    }

    /**
     * Passes eventType up to BaseEvent; the empty constructor keeps BaseEvent's default.
     */
    public NewsListEvent(int eventType) {
        super(eventType);
    }
}
