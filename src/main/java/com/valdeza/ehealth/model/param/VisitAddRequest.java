package com.valdeza.ehealth.model.param;

import com.valdeza.ehealth.model.entity.followup.VisitLogInfo;
import java.util.List;

public class VisitAddRequest {
    public List<VisitLogInfo> itemList;
    public long visitId;
    public String visitName;
    public String visitTime;
}
