/*
 * Bundles one health reading of each kind: blood pressure, diary, food, medical record, medicine
 * log, sport, mood and weight. Fields that were never assigned stay null.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.HealthDiary;
import com.valdeza.ehealth.model.entity.MedicineLog;
import com.valdeza.ehealth.model.entity.document.BloodPressure;
import com.valdeza.ehealth.model.entity.document.BloodSugar;
import com.valdeza.ehealth.model.entity.document.Food;
import com.valdeza.ehealth.model.entity.document.MotionInfo;
import com.valdeza.ehealth.model.entity.document.Sport;
import com.valdeza.ehealth.model.entity.document.Weight;
import java.util.List;

public class HealthDataEvent extends BaseEvent {
    public BloodPressure bloodPressureObj;
    /**
     * diaryObj and medicalObj share the HealthDiary type, so only the field tells them apart.
     */
    public HealthDiary diaryObj;
    public Food foodObj;
    public HealthDiary medicalObj;
    public MedicineLog medicineLogObj;
    public Sport sportObj;
    /**
     * Blood sugar arrives as a list, while every other reading here is a single object.
     */
    public List<BloodSugar> sugarList;
    /**
     * userMoodObj uses MotionInfo, the same type MoodListEvent lists.
     */
    public MotionInfo userMoodObj;
    public Weight weightObj;
}
