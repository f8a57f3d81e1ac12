/*
 * Event that bundles many lists of health records in one payload, from plans and plan items to
 * diaries, medicine logs, food, sport, medicines, blood pressure, blood sugar, weight and mood
 * entries; a receiver reads whichever lists it needs.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.HealthDiary;
import com.valdeza.ehealth.model.entity.MedicineInfo;
import com.valdeza.ehealth.model.entity.MedicineLog;
import com.valdeza.ehealth.model.entity.document.BloodPressure;
import com.valdeza.ehealth.model.entity.document.BloodSugar;
import com.valdeza.ehealth.model.entity.document.Food;
import com.valdeza.ehealth.model.entity.document.MotionInfo;
import com.valdeza.ehealth.model.entity.document.PlanInfo;
import com.valdeza.ehealth.model.entity.document.PlanItemInfo;
import com.valdeza.ehealth.model.entity.document.Sport;
import com.valdeza.ehealth.model.entity.document.Weight;

import java.util.ArrayList;
import java.util.List;

public class CalendarEvent extends BaseEvent {
    public List<PlanInfo> planList;
    public List<PlanItemInfo> planItemList;

    public List<HealthDiary> diaryList;
    /**
     * medicalList has the same HealthDiary type as diaryList; the two are told apart only by which
     * field holds them.
     */
    public List<HealthDiary> medicalList;

    /**
     * medicineLogList and userMoodList are declared as ArrayList while the others are List, so
     * only an ArrayList can be assigned to them.
     */
    public ArrayList<MedicineLog> medicineLogList;

    public List<Food> foodList;
    public List<Sport> sportList;

    public List<MedicineInfo> medicineInfoList;
    public List<BloodPressure> bloodPressureList;
    public List<BloodSugar> sugarList;
    public List<Weight> weightList;
    public ArrayList<MotionInfo> userMoodList;
}
