/*
 * Blood-pressure reading holding high and low pressure, pulse, a public flag and a timeTest
 * string. The getters slice timeTest for display and compareTo parses it for ordering. Instances
 * pass between Android components as Parcelables, so writeToParcel and the Parcel constructor must
 * handle the same eight fields in the same order.
 */
package com.valdeza.ehealth.model.entity.document;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.valdeza.ehealth.util.DateUtil2;

/**
 * 血压信息
 */
public class BloodPressure implements Parcelable,Comparable<BloodPressure> {
    public long preId;//血压记录主键id
    public int preHigh;//高压	int
    public int preLow;//低压	int
    public int prePulse;//脉搏	int
    public long ppId;//	用户id	long
    public int isPublic;//是否公开 0私有1公开	int
    public String timeTest;// 记录时间	string
    public String remark;//记录描述	string

    /**
     * Returns the first 16 characters, e.g. "2016-02-16 08:30:00" gives "2016-02-16 08:30"; null,
     * empty or strings of 16 characters or fewer give "".
     */
    public String getTestTime(){
        return (!TextUtils.isEmpty(timeTest) && timeTest.length() > 16) ? timeTest.substring(0, 16) : "";
    }

    /**
     * Returns characters 5 to 15 under the same length check, so the example gives "02-16 08:30".
     */
    public String getShortTime(){
        return (!TextUtils.isEmpty(timeTest) && timeTest.length() > 16) ? timeTest.substring(5, 16) : "";
    }

    /**
     * Returns characters 11 to 15 only, "08:30" in the example.
     */
    public String getTime(){
        return (!TextUtils.isEmpty(timeTest) && timeTest.length() > 16) ? timeTest.substring(11, 16) : "";
    }

    public BloodPressure() {
    }

    /**
     * Orders readings by the time parsed from timeTest, so an ascending sort puts earlier readings
     * first.
     */
    @Override
    public int compareTo(@NonNull BloodPressure another) {
        return DateUtil2.parseDateTimeToCalendar(timeTest).getTime()
                .compareTo(DateUtil2.parseDateTimeToCalendar(another.timeTest).getTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.preId);
        dest.writeInt(this.preHigh);
        dest.writeInt(this.preLow);
        dest.writeInt(this.prePulse);
        dest.writeLong(this.ppId);
        dest.writeInt(this.isPublic);
        dest.writeString(this.timeTest);
        dest.writeString(this.remark);
    }

    /**
     * Reads in exactly the order writeToParcel writes; a mismatch would shift every later value
     * into the wrong field.
     */
    protected BloodPressure(Parcel in) {
        this.preId = in.readLong();
        this.preHigh = in.readInt();
        this.preLow = in.readInt();
        this.prePulse = in.readInt();
        this.ppId = in.readLong();
        this.isPublic = in.readInt();
        this.timeTest = in.readString();
        this.remark = in.readString();
    }

    public static final Creator<BloodPressure> CREATOR = new Creator<BloodPressure>() {
        @Override
        public BloodPressure createFromParcel(Parcel source) {
            return new BloodPressure(source);
        }

        @Override
        public BloodPressure[] newArray(int size) {
            return new BloodPressure[size];
        }
    };
}
