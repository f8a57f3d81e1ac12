/*
 * Carries AuthorInfo and News lists, int counters numGood, numBad and numView, an int status and
 * isFav, which is a long rather than a boolean.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.news.AuthorInfo;
import com.valdeza.ehealth.model.entity.news.News;
import java.util.List;

public class NewsStatEvent extends BaseEvent {
    public List<AuthorInfo> authorList;
    public long isFav;
    public List<News> newsList;
    public int numBad;
    public int numGood;
    public int numView;
    public int status;
}
