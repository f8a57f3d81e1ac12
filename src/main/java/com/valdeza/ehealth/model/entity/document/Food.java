/*
 * Meal record whose eatType code drives ordering, with date and time strings, content text, a
 * public flag and a list of image strings. writeToParcel and the Parcel constructor share one
 * field order. imgList goes through writeStringList and createStringArrayList, so it comes back as
 * an ArrayList.
 */
package com.valdeza.ehealth.model.entity.document;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.List;

/**
 * 饮食信息实体
 */
public class Food implements Parcelable,Comparable<Food> {
    public long eatId;//	记录id	long
    public int eatType;//用餐类型	string	1早2午4晚8点心16加餐
    public String logDate;//记录日期	date	2016-02-16
    public String logTime;//记录时间	Date
    public String content;//内容	string
    public long isPublic;//公开状态 0私有1公开	long
    public List<String> imgList;//饮食图片	List<String>

    public Food() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.eatId);
        dest.writeInt(this.eatType);
        dest.writeString(this.logDate);
        dest.writeString(this.logTime);
        dest.writeString(this.content);
        dest.writeLong(this.isPublic);
        dest.writeStringList(this.imgList);
    }

    protected Food(Parcel in) {
        this.eatId = in.readLong();
        this.eatType = in.readInt();
        this.logDate = in.readString();
        this.logTime = in.readString();
        this.content = in.readString();
        this.isPublic = in.readLong();
        this.imgList = in.createStringArrayList();
    }

    public static final Creator<Food> CREATOR = new Creator<Food>() {
        @Override
        public Food createFromParcel(Parcel source) {
            return new Food(source);
        }

        @Override
        public Food[] newArray(int size) {
            return new Food[size];
        }
    };

    /**
     * Returns characters 11 to 15 of logTime, e.g. "08:30" from "2016-02-16 08:30:00", but only
     * when logTime is longer than 16 characters; otherwise it returns "".
     */
    public String getShortTime(){
        return (!TextUtils.isEmpty(logTime) && logTime.length() > 16) ? logTime.substring(11, 16) : "";
    }

    /**
     * Orders ascending by eatType alone, so a type-1 meal sorts before type 2, then 4, 8 and 16.
     * Equal types compare as 0, so times never break ties.
     */
    @Override
    public int compareTo(@NonNull Food another) {
        if(another.eatType < this.eatType){
            return 1;
        }else if(another.eatType > this.eatType){
            return -1;
        }else{
            return 0;
        }
    }
}
