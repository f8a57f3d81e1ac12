/*
 * Exercise record with a type code, date and start-time strings, a duration in seconds, a distance
 * in metres and a public flag. The getters turn these into display strings. writeToParcel and the
 * Parcel constructor round-trip seven fields in one fixed order.
 */
package com.valdeza.ehealth.model.entity.document;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.DecimalFormat;

/**
 * 运动信息
 */
public class Sport implements Parcelable {
    public long sportId;//	long	记录id
    public int sportType;//int	运动类型编号
    public String logDate;//	Date	记录时间
    public String timeStart;
    public long lenSec;//	long	时长（单位秒)
    public long lenMetre;//	long  距离（单位米）
    public long isPublic;//	long	是否公开

    public Sport() {
    }

    /**
     * Needs logDate longer than 16 characters yet returns only the first 10, e.g. "2016-02-16"
     * from "2016-02-16 08:30:00"; shorter or empty input gives "".
     */
    public String getLogDate(){
        return(!TextUtils.isEmpty(logDate) && logDate.length() > 16) ? logDate.substring(0, 10) : "";
    }

    /**
     * Returns characters 11 to 15 of timeStart, e.g. "08:30".
     */
    public String getShortTime(){
        return (!TextUtils.isEmpty(timeStart) && timeStart.length() > 16) ? timeStart.substring(11, 16) : "";
    }

    /**
     * Converts metres to kilometres with one decimal, e.g. 2500 gives "2.5"; the float cast avoids
     * integer division, which would give 2.
     */
    public String getDistance(){
        int size = 1000;
        float distance = (float) lenMetre / size;
        return new DecimalFormat("0.0").format(distance);
    }

    /**
     * Converts seconds to minutes with one decimal, e.g. 90 gives "1.5".
     */
    public String getSec(){
        int size = 60;
        float min = (float) lenSec / size;
        return new DecimalFormat("0.0").format(min);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.sportId);
        dest.writeInt(this.sportType);
        dest.writeString(this.logDate);
        dest.writeString(this.timeStart);
        dest.writeLong(this.lenSec);
        dest.writeLong(this.lenMetre);
        dest.writeLong(this.isPublic);
    }

    protected Sport(Parcel in) {
        this.sportId = in.readLong();
        this.sportType = in.readInt();
        this.logDate = in.readString();
        this.timeStart = in.readString();
        this.lenSec = in.readLong();
        this.lenMetre = in.readLong();
        this.isPublic = in.readLong();
    }

    public static final Creator<Sport> CREATOR = new Creator<Sport>() {
        @Override
        public Sport createFromParcel(Parcel source) {
            return new Sport(source);
        }

        @Override
        public Sport[] newArray(int size) {
            return new Sport[size];
        }
    };
}
