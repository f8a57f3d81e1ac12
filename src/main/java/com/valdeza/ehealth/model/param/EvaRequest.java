/*
 * Holds an evaluation of a busi item: comment, Eva details, org, target user and busiType.
 */
package com.valdeza.ehealth.model.param;

import com.valdeza.ehealth.model.entity.order.Eva;
import java.util.List;

public class EvaRequest {
    public long busiId;
    public String comment;
    public List<Eva> evaDetList;
    public long orgId;
    public long userTo;
    public long busiType;

    /**
     * Only busiType is fixed here; busiId, orgId and userTo stay 0 and comment and evaDetList stay
     * null until assigned.
     */
    public EvaRequest(long busiType) {
        this.busiType = busiType;
    }
}
