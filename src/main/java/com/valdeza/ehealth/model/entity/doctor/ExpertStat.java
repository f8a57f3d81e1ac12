/*
 * Holds an expert's consultation, fan and numHot counts with rate and average score strings, and
 * parcels them. The count getters turn each number into display text, replacing anything at or
 * above ten thousand with a fixed short label.
 */
package com.valdeza.ehealth.model.entity.doctor;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @description: 专家成交病例统计
 */
public class ExpertStat implements Parcelable {

    /**
     * 累计接诊
     */
    public int numConsult;

    /**
     * 接单率
     */
    public String rate;

    public String getNumConsult(){
        // Counts below 10000 are shown as the plain number, e.g. 9999 stays 9999, while 10000 or
        // more shows 1W+; the same threshold applies to numFans and numHot.
        if(numConsult >= 10000){
            return "1W+";
        }else{
            return String.valueOf(numConsult);
        }
    }

    /**
     * 粉丝
     */
    public int numFans;

    /**
     * 被拉黑数
     */
    public int numHot;

    /**
     * 平均评分
     */
    public String avgScore;

    public String getNumFans(){
        if(numFans >= 10000){
            return "1W+";
        }else{
            return String.valueOf(numFans);
        }
    }

    public String getNumHot(){
        if(numHot >= 10000){
            return "1W+";
        }else{
            return String.valueOf(numHot);
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as int, string, int, int, string; the Parcel constructor reads the same
        // sequence.
        dest.writeInt(this.numConsult);
        dest.writeString(this.rate);
        dest.writeInt(this.numFans);
        dest.writeInt(this.numHot);
        dest.writeString(this.avgScore);
    }

    public ExpertStat() {
    }

    protected ExpertStat(Parcel in) {
        this.numConsult = in.readInt();
        this.rate = in.readString();
        this.numFans = in.readInt();
        this.numHot = in.readInt();
        this.avgScore = in.readString();
    }

    public static final Parcelable.Creator<ExpertStat> CREATOR = new Parcelable.Creator<ExpertStat>() {
        @Override
        public ExpertStat createFromParcel(Parcel source) {
            return new ExpertStat(source);
        }

        @Override
        public ExpertStat[] newArray(int size) {
            return new ExpertStat[size];
        }
    };
}
