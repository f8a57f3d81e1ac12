/*
 * Event message carrying Choseable entries, such as Group objects, in dataList.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.im.Choseable;
import java.util.List;

public class TagAndGroupEvent extends BaseEvent {
    public List<Choseable> dataList;
}
