/*
 * One item within a plan: plan id and name, item id, title, content, sort key, remark, status and
 * creation-time string. It carries no logic beyond Parcelable support, where writeToParcel and the
 * Parcel constructor must keep the same nine-field order.
 */
package com.valdeza.ehealth.model.entity.document;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 计划服务
 */
public class PlanItemInfo implements Parcelable {
    public long planId;//	int
    public String planName;//	string
    public long itemId;//	int
    public String itemTitle;//	string
    public String itemContent;//	string
    /**
     * The sort value is only carried here; this class never orders items by it.
     */
    public long sort;//	int
    public String remark;//	string
    public long status;//	int
    public String timeCreate;//	string


    public PlanItemInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.planId);
        dest.writeString(this.planName);
        dest.writeLong(this.itemId);
        dest.writeString(this.itemTitle);
        dest.writeString(this.itemContent);
        dest.writeLong(this.sort);
        dest.writeString(this.remark);
        dest.writeLong(this.status);
        dest.writeString(this.timeCreate);
    }

    /**
     * Reads mirror the write sequence: long, string, long, string, string, long, string, long,
     * string.
     */
    protected PlanItemInfo(Parcel in) {
        this.planId = in.readLong();
        this.planName = in.readString();
        this.itemId = in.readLong();
        this.itemTitle = in.readString();
        this.itemContent = in.readString();
        this.sort = in.readLong();
        this.remark = in.readString();
        this.status = in.readLong();
        this.timeCreate = in.readString();
    }

    public static final Creator<PlanItemInfo> CREATOR = new Creator<PlanItemInfo>() {
        @Override
        public PlanItemInfo createFromParcel(Parcel source) {
            return new PlanItemInfo(source);
        }

        @Override
        public PlanItemInfo[] newArray(int size) {
            return new PlanItemInfo[size];
        }
    };
}
