/*
 * Holds one process-wide list of medicines in a static field. setMedicineList stores the given
 * reference, and getMedicineList returns it, or null until it is first set.
 */
package com.valdeza.ehealth.model.service;

import com.valdeza.ehealth.model.entity.MedicineInfo;

import java.util.List;

public class MedicineCache {

    private static List<MedicineInfo> medicineList;

    public static void setMedicineList(List<MedicineInfo> medicineList) {
        MedicineCache.medicineList = medicineList;
    }

    public static List<MedicineInfo> getMedicineList() {
        return medicineList;
    }
}
