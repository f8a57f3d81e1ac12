/*
 * Weight reading with weight, BMI and body-fat-rate floats, a public flag and two date strings.
 * The getters slice timeTest for display, and compareTo orders by it. writeToParcel and the Parcel
 * constructor share one seven-field order, so a change to one needs the same change to the other.
 */
package com.valdeza.ehealth.model.entity.document;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.valdeza.ehealth.util.DateUtil2;

/**
 * weight信息实体
 */
public class Weight implements Parcelable,Comparable<Weight> {
    public long weightId;//		记录id	long
    public String logDate;//		记录日期	date
    public String timeTest;//	检测时间	date
    public float weight;//		体重
    public float bmi;//			体质指数
    public float fatRate;//		体脂率
    public long isPublic;//		公开状态 0私有1公开	long


    /**
     * Returns the first 16 characters of timeTest when it is longer than 16, e.g. "2016-02-16
     * 08:30"; otherwise it returns "".
     */
    public String getTestTime(){
        return(!TextUtils.isEmpty(timeTest) && timeTest.length() > 16) ? timeTest.substring(0, 16) : "";
    }

    /**
     * Returns characters 5 to 9 when timeTest is longer than 10, e.g. "02-16".
     */
    public String getShortTime(){
        return (!TextUtils.isEmpty(timeTest) && timeTest.length() > 10) ? timeTest.substring(5, 10) : "";
    }

    public Weight() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.weightId);
        dest.writeString(this.logDate);
        dest.writeString(this.timeTest);
        dest.writeFloat(this.weight);
        dest.writeFloat(this.bmi);
        dest.writeFloat(this.fatRate);
        dest.writeLong(this.isPublic);
    }

    /**
     * Read order mirrors writeToParcel: long, string, string, three floats, long.
     */
    protected Weight(Parcel in) {
        this.weightId = in.readLong();
        this.logDate = in.readString();
        this.timeTest = in.readString();
        this.weight = in.readFloat();
        this.bmi = in.readFloat();
        this.fatRate = in.readFloat();
        this.isPublic = in.readLong();
    }

    public static final Creator<Weight> CREATOR = new Creator<Weight>() {
        @Override
        public Weight createFromParcel(Parcel source) {
            return new Weight(source);
        }

        @Override
        public Weight[] newArray(int size) {
            return new Weight[size];
        }
    };

    /**
     * Orders ascending by parsed timeTest, so earlier readings sort first; logDate is ignored.
     */
    @Override
    public int compareTo(@NonNull Weight another) {
        return DateUtil2.parseDateTimeToCalendar(timeTest).getTime()
                .compareTo(DateUtil2.parseDateTimeToCalendar(another.timeTest).getTime());
    }
}
