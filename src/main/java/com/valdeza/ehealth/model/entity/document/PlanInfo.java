/*
 * Plan record of ids, names, a description, several long status and count codes, and a list of
 * image strings, passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor walk the same thirteen fields in the same order. Adding or moving a field means
 * editing both, or every later read picks up the wrong value.
 */
package com.valdeza.ehealth.model.entity.document;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 康复计划类
 */

public class PlanInfo implements Parcelable {
    public long planId;//	int
    public String planName;//	string
    public String planNames;//	string
    public String planDesp;//	string
    public String orgNames;//	string
    public long orgId;//	int
    public long isOk;//	int
    public long userNum;//	int
    public long numItem;//	int
    public long status;//	int
    public long planStatus;
    public long isAdd;
    public List<String> imgList;

    public PlanInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.planId);
        dest.writeString(this.planName);
        dest.writeString(this.planNames);
        dest.writeString(this.planDesp);
        dest.writeString(this.orgNames);
        dest.writeLong(this.orgId);
        dest.writeLong(this.isOk);
        dest.writeLong(this.userNum);
        dest.writeLong(this.numItem);
        dest.writeLong(this.status);
        dest.writeLong(this.planStatus);
        dest.writeLong(this.isAdd);
        // A null imgList is written as a marker that createStringArrayList turns back into null,
        // so an absent list survives the round trip.
        dest.writeStringList(this.imgList);
    }

    protected PlanInfo(Parcel in) {
        this.planId = in.readLong();
        this.planName = in.readString();
        this.planNames = in.readString();
        this.planDesp = in.readString();
        this.orgNames = in.readString();
        this.orgId = in.readLong();
        this.isOk = in.readLong();
        this.userNum = in.readLong();
        this.numItem = in.readLong();
        this.status = in.readLong();
        this.planStatus = in.readLong();
        this.isAdd = in.readLong();
        this.imgList = in.createStringArrayList();
    }

    /**
     * The Parcelable contract looks up this field by the name CREATOR to rebuild objects; newArray
     * only allocates an empty typed array.
     */
    public static final Creator<PlanInfo> CREATOR = new Creator<PlanInfo>() {
        @Override
        public PlanInfo createFromParcel(Parcel source) {
            return new PlanInfo(source);
        }

        @Override
        public PlanInfo[] newArray(int size) {
            return new PlanInfo[size];
        }
    };
}
