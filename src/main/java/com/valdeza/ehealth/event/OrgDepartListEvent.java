/*
 * Carries a list of Dict entries in dataList, with no other fields.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.Dict;
import java.util.List;

public class OrgDepartListEvent extends BaseEvent {
    public List<Dict> dataList;
}
