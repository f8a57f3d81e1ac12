/*
 * Carries a list of PackInfo entries in dataList, nothing else.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.sign.PackInfo;
import java.util.List;

public class PackListEvent extends BaseEvent {
    public List<PackInfo> dataList;
}
