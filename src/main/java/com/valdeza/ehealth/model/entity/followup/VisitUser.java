/*
 * A follow-up participant that adds a user, status and plan type names to BaseVisit's fields, as a
 * Parcelable. writeToParcel and the Parcel constructor handle the base fields first via super,
 * then these three in the same order.
 */
package com.valdeza.ehealth.model.entity.followup;

import android.os.Parcel;
import android.os.Parcelable;

import com.valdeza.ehealth.model.entity.user.UserInfo;

// 随访人员
public class VisitUser extends BaseVisit {

    public UserInfo userObj;

    // 状态
    public long status;

    // 计划组成名称
    public String typeNames;

    public VisitUser() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.userObj, flags);
        dest.writeLong(this.status);
        dest.writeString(this.typeNames);
    }

    protected VisitUser(Parcel in) {
        super(in);
        this.userObj = in.readParcelable(UserInfo.class.getClassLoader());
        this.status = in.readLong();
        this.typeNames = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Declared here so that reading a VisitUser Parcel builds a VisitUser rather than the base
     * class through BaseVisit.CREATOR.
     */
    public static final Parcelable.Creator<VisitUser> CREATOR = new Parcelable.Creator<VisitUser>() {
        @Override
        public VisitUser createFromParcel(Parcel source) {
            return new VisitUser(source);
        }

        @Override
        public VisitUser[] newArray(int size) {
            return new VisitUser[size];
        }
    };
}
