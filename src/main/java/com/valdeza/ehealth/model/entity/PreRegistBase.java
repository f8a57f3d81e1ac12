/*
 * Parcelable record of a person with service contact, organization, department, title and status
 * fields, plus helpers that format them for display. getShowContent joins the organization with
 * the office type and department and skips empty parts. getOfficeTypeName hides "无级别", and
 * getShortTime cuts timeCommit to 16 chars. writeToParcel and the Parcel constructor must handle
 * the fields in the same order, which differs from the declaration order.
 */
package com.valdeza.ehealth.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class PreRegistBase implements Parcelable {
    public long perId;
    public long evaId;
    public long userId;
    public String name;
    public int gender;
    public String photoUrl;
    public String serverTime;
    public String serverPhone;
    public String serverName;

    public long status;
    /**
     * 审核状态
     */
    public long auditStatus;

    public String timeCommit;

    public long mindStatus;

    public String orgName;
    public String deptName;
    public String titlesName;

    /**
     * Kept private so reads go through getOfficeTypeName, which turns "无级别" into "".
     */
    private String officeTypeName;

    /**
     * 获取展示介绍内容
     */
    public String getShowContent() {
        // For orgName "A", officeTypeName "无级别" and deptName "B" the result is "A | B"; orgName is
        // appended first without any check.
        StringBuilder builder = new StringBuilder();
        builder.append(orgName);
        // Checking the getter but appending the field gives the same text, because the getter
        // returns either the field itself or "".
        if (!TextUtils.isEmpty(getOfficeTypeName()))
            builder.append(" | " + officeTypeName);
        if (!TextUtils.isEmpty(deptName))
            builder.append(" | " + deptName);
        return builder.toString();
    }

    public String getOfficeTypeName() {
        if (TextUtils.isEmpty(officeTypeName) || officeTypeName.equals("无级别"))
            return "";
        return officeTypeName;
    }

    public void setOfficeTypeName(String officeTypeName) {
        this.officeTypeName = officeTypeName;
    }

    /**
     * Same rule as elsewhere: only values longer than 16 chars are cut to 16. A null or empty value
     * gives ""; a 16-char-or-shorter value is returned as is.
     */
    public String getShortTime() {
        if (TextUtils.isEmpty(timeCommit))
            return "";
        if (timeCommit.length() > 16)
            return timeCommit.substring(0, 16);
        else
            return timeCommit;
    }

    public PreRegistBase() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order written here is the parcel format: gender goes last even though it is declared
        // early, and a new field must be added at the same position in both methods.
        dest.writeLong(this.perId);
        dest.writeLong(this.evaId);
        dest.writeLong(this.userId);
        dest.writeString(this.name);
        dest.writeString(this.photoUrl);
        dest.writeString(this.serverTime);
        dest.writeString(this.serverPhone);
        dest.writeString(this.serverName);
        dest.writeString(this.orgName);
        dest.writeString(this.deptName);
        dest.writeString(this.titlesName);
        dest.writeLong(this.status);
        dest.writeLong(this.auditStatus);
        dest.writeString(this.officeTypeName);
        dest.writeLong(this.mindStatus);
        dest.writeString(this.timeCommit);
        dest.writeInt(this.gender);
    }

    /**
     * Reads back in exactly the writeToParcel order; a mismatch would shift every later value into
     * the wrong field.
     */
    protected PreRegistBase(Parcel in) {
        this.perId = in.readLong();
        this.evaId = in.readLong();
        this.userId = in.readLong();
        this.name = in.readString();
        this.photoUrl = in.readString();
        this.serverTime = in.readString();
        this.serverPhone = in.readString();
        this.serverName = in.readString();
        this.orgName = in.readString();
        this.deptName = in.readString();
        this.titlesName = in.readString();
        this.status = in.readLong();
        this.auditStatus = in.readLong();
        this.officeTypeName = in.readString();
        this.mindStatus = in.readLong();
        this.timeCommit = in.readString();
        this.gender = in.readInt();
    }

    /**
     * Required by Parcelable so a Parcel can rebuild PreRegistBase objects and arrays of them.
     */
    public static final Creator<PreRegistBase> CREATOR = new Creator<PreRegistBase>() {
        @Override
        public PreRegistBase createFromParcel(Parcel source) {
            return new PreRegistBase(source);
        }

        @Override
        public PreRegistBase[] newArray(int size) {
            return new PreRegistBase[size];
        }
    };
}
