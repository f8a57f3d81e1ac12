/*
 * Wraps either a MedicineLog (type 1) or a HealthDiary (type 2) with a time, ordered by ascending
 * time.
 */
package com.valdeza.ehealth.model.entity;

public class CalendarRecord implements Comparable{
    public MedicineLog medicineLog;
    public HealthDiary dialy;
    public int type;
    public long time;

    public CalendarRecord() {
    }

    public CalendarRecord(MedicineLog medicineLog, long lastTime) {
        this.type = 1;
        this.medicineLog = medicineLog;
        this.time = lastTime;
    }

    public CalendarRecord(HealthDiary dialy, long lastTime) {
        this.type = 2;
        this.dialy = dialy;
        this.time = lastTime;
    }

    @Override
    public int compareTo(Object another) {
        CalendarRecord other = (CalendarRecord) another;
        return this.time > other.time ? 1 : (this.time < other.time ? -1 : 0);
    }
}
