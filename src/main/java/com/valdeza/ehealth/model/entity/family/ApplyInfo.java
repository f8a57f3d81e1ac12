/*
 * Carries one family-relation application, holding who applied and how plus the latest audit user,
 * phone, note and status, so it can be passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the ten fields in the same order, and
 * CREATOR calls that constructor when a Parcel is read back.
 */
package com.valdeza.ehealth.model.entity.family;

import android.os.Parcel;
import android.os.Parcelable;

import com.valdeza.ehealth.model.entity.user.UserInfo;

public class ApplyInfo implements Parcelable {

    // 申请ID
    public long applyId;

    // 亲情关系
    public String familyRelationName;

    // 申请用户
    public UserInfo applyUser;

    // 申请电话
    public String applyPhone;

    // 申请描述
    public String applyDesp;

    // 审批状态
    public long auditStatus;

    // 最新操作用户
    public UserInfo auditUser;

    // 最新操作手机号
    public String auditPhone;

    // 最新操作描述
    public String auditDesp;

    // 申请类型
    public long applyType;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the Parcel layout, because the Parcel constructor reads fields back
        // by position. Adding, removing or reordering a field must be mirrored there. Both
        // UserInfo fields go through writeParcelable, so a nested user or null is restored as
        // such.
        dest.writeLong(this.applyId);
        dest.writeString(this.familyRelationName);
        dest.writeParcelable(this.applyUser, flags);
        dest.writeString(this.applyPhone);
        dest.writeString(this.applyDesp);
        dest.writeLong(this.auditStatus);
        dest.writeParcelable(this.auditUser, flags);
        dest.writeString(this.auditPhone);
        dest.writeString(this.auditDesp);
        dest.writeLong(this.applyType);
    }

    public ApplyInfo() {
    }

    protected ApplyInfo(Parcel in) {
        // Reads in exactly the order writeToParcel wrote. The UserInfo class loader lets the
        // nested users be rebuilt.
        this.applyId = in.readLong();
        this.familyRelationName = in.readString();
        this.applyUser = in.readParcelable(UserInfo.class.getClassLoader());
        this.applyPhone = in.readString();
        this.applyDesp = in.readString();
        this.auditStatus = in.readLong();
        this.auditUser = in.readParcelable(UserInfo.class.getClassLoader());
        this.auditPhone = in.readString();
        this.auditDesp = in.readString();
        this.applyType = in.readLong();
    }

    public static final Parcelable.Creator<ApplyInfo> CREATOR = new Parcelable.Creator<ApplyInfo>() {
        @Override
        public ApplyInfo createFromParcel(Parcel source) {
            return new ApplyInfo(source);
        }

        @Override
        public ApplyInfo[] newArray(int size) {
            return new ApplyInfo[size];
        }
    };
}
