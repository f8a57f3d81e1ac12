/*
 * Carries MotionInfo entries in dataList, the type HealthDataEvent uses for mood.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.document.MotionInfo;
import java.util.List;

public class MoodListEvent extends BaseEvent {
    public List<MotionInfo> dataList;
}
