/*
 * Carries a list of PackItemInfo entries in dataList and no more.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.sign.PackItemInfo;
import java.util.List;

public class PackItemListEvent extends BaseEvent {
    public List<PackItemInfo> dataList;
}
