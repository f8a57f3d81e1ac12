/*
 * Carries a list of AdvPic entries in advList, nothing more of its own.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.org.AdvPic;
import java.util.List;

public class GetOrgAdvEvent extends BaseEvent {
    public List<AdvPic> advList;
}
