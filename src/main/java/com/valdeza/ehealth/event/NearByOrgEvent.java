/*
 * Carries a list of OrgInfo entries in dataList, nothing else.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.news.OrgInfo;
import java.util.List;

public class NearByOrgEvent extends BaseEvent {
    public List<OrgInfo> dataList;
}
