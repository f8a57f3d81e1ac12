/*
 * Carries AuthorInfo entries in newsAuthorList plus a boolean end flag.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.news.AuthorInfo;
import java.util.List;

public class SearchResultEvent extends BaseEvent {
    public boolean end;
    public List<AuthorInfo> newsAuthorList;
}
