package com.valdeza.ehealth.model.param;

import com.valdeza.ehealth.model.entity.followup.TempDetail;

import java.util.List;

/**
 * Saves a follow-up template: tempId 0 creates one under orgId, any other tempId replaces that
 * template's title, share type (0 private, 2 shared with patients) and items.
 */
public class TempAddRequest {
    public long tempId;
    public long orgId;
    public long shareType;
    public String title;
    public List<TempDetail> itemList;
}
