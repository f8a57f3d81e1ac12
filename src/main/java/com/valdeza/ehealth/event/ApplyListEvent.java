/*
 * Event carrying a list of ApplyInfo entries plus an end flag.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.family.ApplyInfo;

import java.util.List;

public class ApplyListEvent extends BaseEvent  {
    public List<ApplyInfo> dataList;
    public boolean end;
}
