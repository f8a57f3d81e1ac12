/*
 * Blood-sugar reading with a float value, a type code, a public flag and two time strings. The
 * getters turn the value and timeTest into display text, and compareTo orders by parsed timeTest.
 * writeToParcel and the Parcel constructor carry the same eight fields in one shared order, so
 * both must change together.
 */
package com.valdeza.ehealth.model.entity.document;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.valdeza.ehealth.util.DateUtil2;

import java.text.DecimalFormat;

/**
 * 血糖信息实体
 */
public class BloodSugar implements Parcelable , Comparable<BloodSugar> {
    public long sugarId;//记录id	long
    public String logDate;//-记录时间	Date
    public String timeTest;//检测时间	String
    public long bsType;//空腹血糖1  2餐后血糖	long
    public float bsValue;//血糖值
    public long spId;//用户Id	long
    public long isPublic;//公开状态 0私有1公开	long
    public String remark;//描述	string

    /**
     * Formats the float with exactly one decimal place, e.g. 5f gives "5.0".
     */
    public String getBsValue(){
        return new DecimalFormat("0.0").format(bsValue);
    }

    /**
     * Needs more than 16 characters and returns characters 5 to 15, e.g. "2016-02-16 08:30:00"
     * gives "02-16 08:30"; anything shorter, null or empty gives "".
     */
    public String getTimeTest() {
        return (!TextUtils.isEmpty(timeTest) && timeTest.length() > 16) ? timeTest.substring(5, 16) : "";
    }

    /**
     * Needs only more than 10 characters and returns characters 5 to 9, "02-16" in the example.
     */
    public String getShortTime(){
        return (!TextUtils.isEmpty(timeTest) && timeTest.length() > 10) ? timeTest.substring(5, 10) : "";
    }

    /**
     * Returns characters 11 to 15, the "08:30" part of the example.
     */
    public String getTime(){
        return (!TextUtils.isEmpty(timeTest) && timeTest.length() > 16) ? timeTest.substring(11, 16) : "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.sugarId);
        dest.writeString(this.logDate);
        dest.writeString(this.timeTest);
        dest.writeLong(this.bsType);
        dest.writeFloat(this.bsValue);
        dest.writeLong(this.spId);
        dest.writeLong(this.isPublic);
        dest.writeString(this.remark);
    }

    public BloodSugar() {
    }

    /**
     * Field order mirrors writeToParcel exactly, including the long used for isPublic.
     */
    protected BloodSugar(Parcel in) {
        this.sugarId = in.readLong();
        this.logDate = in.readString();
        this.timeTest = in.readString();
        this.bsType = in.readLong();
        this.bsValue = in.readFloat();
        this.spId = in.readLong();
        this.isPublic = in.readLong();
        this.remark = in.readString();
    }

    public static final Creator<BloodSugar> CREATOR = new Creator<BloodSugar>() {
        @Override
        public BloodSugar createFromParcel(Parcel source) {
            return new BloodSugar(source);
        }

        @Override
        public BloodSugar[] newArray(int size) {
            return new BloodSugar[size];
        }
    };

    /**
     * Sorts earlier timeTest first; logDate plays no part in the ordering.
     */
    @Override
    public int compareTo(@NonNull BloodSugar another) {
        return DateUtil2.parseDateTimeToCalendar(timeTest).getTime()
                .compareTo(DateUtil2.parseDateTimeToCalendar(another.timeTest).getTime());
    }
}
