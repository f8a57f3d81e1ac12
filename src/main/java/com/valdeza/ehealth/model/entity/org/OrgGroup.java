/*
 * Carries one department's id, name, cover image, description, doctor list and service list, and
 * parcels them so the whole group can be handed between components, nested lists included. The
 * lists go out through writeTypedList and are rebuilt through the UserInfo and SpecialService
 * creators.
 */
package com.valdeza.ehealth.model.entity.org;

import android.os.Parcel;
import android.os.Parcelable;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.model.entity.user.UserInfo;

import java.util.List;

/**
 * 科室详情
 */

public class OrgGroup implements Parcelable {
    public long deptId;//科室id
    public String deptName;//科室名称
    public String deptImgUrl;//科室封面
    public String desp;//科室描述
    public List<UserInfo> drList;//科室医生列表
    public List<SpecialService> servList;//科室开通服务列表

    public String getDeptImgUrl() {
        return ISATApplication.emptyIfNull(deptImgUrl);
    }

    public OrgGroup() {
    }

    /**
     * This field order is the wire format, and the constructor below reads the same six values in
     * the same order. A null list is written as a marker and reads back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.deptId);
        dest.writeString(this.deptName);
        dest.writeString(this.deptImgUrl);
        dest.writeString(this.desp);
        dest.writeTypedList(this.drList);
        dest.writeTypedList(this.servList);
    }

    protected OrgGroup(Parcel in) {
        this.deptId = in.readLong();
        this.deptName = in.readString();
        this.deptImgUrl = in.readString();
        this.desp = in.readString();
        this.drList = in.createTypedArrayList(UserInfo.CREATOR);
        this.servList = in.createTypedArrayList(SpecialService.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<OrgGroup> CREATOR = new Parcelable.Creator<OrgGroup>() {
        @Override
        public OrgGroup createFromParcel(Parcel source) {
            return new OrgGroup(source);
        }

        @Override
        public OrgGroup[] newArray(int size) {
            return new OrgGroup[size];
        }
    };
}
