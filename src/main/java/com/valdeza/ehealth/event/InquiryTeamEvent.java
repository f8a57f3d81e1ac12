/*
 * Carries a list of InquiryTeam entries in dataList and no more.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.sign.InquiryTeam;
import java.util.List;

public class InquiryTeamEvent extends BaseEvent {
    public List<InquiryTeam> dataList;
}
