/*
 * Carries a list of Group entries in dataList, with nothing else added.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.im.Group;
import java.util.List;

public class GroupListEvent extends BaseEvent {
    public List<Group> dataList;
}
