/*
 * Holds one plan step of a service-package order as a Parcelable. Through Comparable, a list of
 * plans can be sorted by planTime with Collections.sort. getPlanTime returns only the date part of
 * planTime for display, and exeRecList carries a list of image strings.
 */
package com.valdeza.ehealth.model.entity.order;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.List;

/**
 * 服务包订单的服务计划：计划内容与时间，执行后带执行说明与图片
 */
public class ServicePlanInfo implements Parcelable, Comparable<ServicePlanInfo> {

    public long planId;//计划ID
    public long orderId;//订单ID
    public String planTime;//计划执行时间
    public String planDesp;//计划内容
    public long planUser;//计划人
    public String exeTime;//实际执行时间
    public String exeDesp;//执行说明
    public long exeUser;//执行人，0为未执行
    public List<String> exeRecList;//执行记录图片

    /**
     * The date part (first 10 characters) of planTime. A null value, or one of 10 characters or
     * fewer, yields "".
     */
    public String getPlanTime() {
        // Unlike ServiceOrder.getAcceptTime, a value of exactly 10 characters gives "" here, not
        // itself. A value in the form yyyy-MM-dd HH:mm gives yyyy-MM-dd.
        if (planTime != null && planTime.length() > 10) {
            return planTime.substring(0, 10);
        } else {
            return "";
        }
    }

    /**
     * Ordered by planTime, earliest first. The text is "yyyy-MM-dd HH:mm:ss", so text order is
     * time order; a missing planTime comes first.
     */
    @Override
    public int compareTo(@NonNull ServicePlanInfo o) {
        // null is mapped to "", so a plan without a time sorts first instead of throwing.
        // String.compareTo compares character by character, which gives time order only while
        // every value uses the same zero-padded layout.
        String a = planTime == null ? "" : planTime;
        String b = o.planTime == null ? "" : o.planTime;
        return a.compareTo(b);
    }

    public ServicePlanInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.planId);
        dest.writeLong(this.orderId);
        dest.writeString(this.planTime);
        dest.writeString(this.planDesp);
        dest.writeLong(this.planUser);
        dest.writeString(this.exeTime);
        dest.writeString(this.exeDesp);
        dest.writeLong(this.exeUser);
        // writeStringList pairs with createStringArrayList in the Parcel constructor. A null list
        // is read back as null.
        dest.writeStringList(this.exeRecList);
    }

    protected ServicePlanInfo(Parcel in) {
        this.planId = in.readLong();
        this.orderId = in.readLong();
        this.planTime = in.readString();
        this.planDesp = in.readString();
        this.planUser = in.readLong();
        this.exeTime = in.readString();
        this.exeDesp = in.readString();
        this.exeUser = in.readLong();
        this.exeRecList = in.createStringArrayList();
    }

    public static final Parcelable.Creator<ServicePlanInfo> CREATOR = new Parcelable.Creator<ServicePlanInfo>() {
        @Override
        public ServicePlanInfo createFromParcel(Parcel source) {
            return new ServicePlanInfo(source);
        }

        @Override
        public ServicePlanInfo[] newArray(int size) {
            return new ServicePlanInfo[size];
        }
    };
}
