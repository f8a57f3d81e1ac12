/*
 * Carries four lists side by side: DoctorDetail in expertList, AuthorInfo in newsAuthorList, News
 * in newsList and OrgInfo in orgList; each stays null until assigned.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.doctor.DoctorDetail;
import com.valdeza.ehealth.model.entity.news.AuthorInfo;
import com.valdeza.ehealth.model.entity.news.News;
import com.valdeza.ehealth.model.entity.news.OrgInfo;
import java.util.List;

public class FavListsEvent extends BaseEvent {
    public List<DoctorDetail> expertList;
    public List<AuthorInfo> newsAuthorList;
    public List<News> newsList;
    public List<OrgInfo> orgList;
}
