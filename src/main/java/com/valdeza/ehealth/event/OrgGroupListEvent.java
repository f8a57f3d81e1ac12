/*
 * Carries a list of OrgGroup entries in dataList, nothing more.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.org.OrgGroup;
import java.util.List;

public class OrgGroupListEvent extends BaseEvent {
    public List<OrgGroup> dataList;
}
