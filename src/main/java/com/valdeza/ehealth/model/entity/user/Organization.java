/*
 * A Parcelable organization record. writeToParcel writes orgId, orgName and isDoctor in that
 * order, and CREATOR rebuilds the object through the Parcel constructor.
 */
package com.valdeza.ehealth.model.entity.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *  机构组织
 */
public class Organization implements Parcelable{
    /**
     * 机构id
     */
    public long orgId;

    /**
     * 机构名称
     */
    public String orgName;

    /**
     * 是否是医生
     */
    public int isDoctor;

    public Organization() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.orgId);
        dest.writeString(this.orgName);
        dest.writeInt(this.isDoctor);
    }

    /**
     * The reads must follow the write order in writeToParcel exactly, because reordering either
     * side shifts every value that comes after it.
     */
    protected Organization(Parcel in) {
        this.orgId = in.readLong();
        this.orgName = in.readString();
        this.isDoctor = in.readInt();
    }

    public static final Creator<Organization> CREATOR = new Creator<Organization>() {
        @Override
        public Organization createFromParcel(Parcel source) {
            return new Organization(source);
        }

        @Override
        public Organization[] newArray(int size) {
            return new Organization[size];
        }
    };
}
