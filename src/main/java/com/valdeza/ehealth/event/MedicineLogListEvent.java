/*
 * Carries an ArrayList of MedicineLog entries and one separate MedicineLog in medicineLog.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.MedicineLog;
import java.util.ArrayList;

public class MedicineLogListEvent extends BaseEvent {
    public ArrayList<MedicineLog> dataList;
    public MedicineLog medicineLog;
}
