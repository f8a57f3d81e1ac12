/*
 * Describes a team with its organisation, contact details, signed count, image, members and
 * leader, and parcels it for passing between components. Most fields are private behind plain
 * getters and setters. orgTel, userList, leaderId and orgLogo are public and have at most a
 * getter. Only getTeamImg and getOrgLogo pass through ISATApplication.emptyIfNull; the other
 * string getters return the raw field, null included.
 */
package com.valdeza.ehealth.model.entity.sign;

import android.os.Parcel;
import android.os.Parcelable;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.model.entity.user.UserInfo;

import java.util.List;

/**
 * 团队信息
 */

public class TeamInfo implements Parcelable {

    private long teamId;//          团队id
    private String teamName;//        团队名称
    /**
     * Kept separate from teamName and parceled right after it; nothing in this class derives one
     * from the other.
     */
    private String teamNames;
    private long orgId;//         机构id
    private String orgNames;//       机构名称
    public String orgTel;//机构电话
    private String tel;//          联系方式
    private String desp;//         描述
    private long numSign;//       签约人数
    private String teamImg;//团队图片
    public List<UserInfo> userList;//团队成员列表
    public long leaderId;//主治医生id
    public String orgLogo;//机构头像


    /**
     * Unlike most getters here, this routes through emptyIfNull. Callers get the raw value only by
     * reading orgLogo directly.
     */
    public String getOrgLogo() {
        return ISATApplication.emptyIfNull(orgLogo);
    }

    public long getTeamId() {
        return teamId;
    }

    public void setTeamId(long teamId) {
        this.teamId = teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getTeamNames() {
        return teamNames;
    }

    public void setTeamNames(String teamNames) {
        this.teamNames = teamNames;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    /**
     * The setter below stores the value as given; the emptyIfNull handling applies only when
     * reading.
     */
    public String getTeamImg() {
        return ISATApplication.emptyIfNull(teamImg);
    }

    public void setTeamImg(String teamImg) {
        this.teamImg = teamImg;
    }

    public String getOrgNames() {
        return orgNames;
    }

    public void setOrgNames(String orgNames) {
        this.orgNames = orgNames;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getDesp() {
        return desp;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }

    public long getNumSign() {
        return numSign;
    }

    public void setNumSign(long numSign) {
        this.numSign = numSign;
    }

    /**
     * Leaves every field at its default: zero ids and counts, null strings and a null member list.
     */
    public TeamInfo() {

    }

    /**
     * The Parcel constructor reads these thirteen values in this order, private ones included, and
     * assigns them directly rather than through the setters. Changing one side without the other
     * misaligns every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.teamId);
        dest.writeString(this.teamName);
        dest.writeString(this.teamNames);
        dest.writeLong(this.orgId);
        dest.writeString(this.orgNames);
        dest.writeString(this.orgTel);
        dest.writeString(this.tel);
        dest.writeString(this.desp);
        dest.writeLong(this.numSign);
        dest.writeString(this.teamImg);
        dest.writeTypedList(this.userList);
        dest.writeLong(this.leaderId);
        dest.writeString(this.orgLogo);
    }

    protected TeamInfo(Parcel in) {
        this.teamId = in.readLong();
        this.teamName = in.readString();
        this.teamNames = in.readString();
        this.orgId = in.readLong();
        this.orgNames = in.readString();
        this.orgTel = in.readString();
        this.tel = in.readString();
        this.desp = in.readString();
        this.numSign = in.readLong();
        this.teamImg = in.readString();
        // Members are rebuilt through UserInfo.CREATOR. A null userList written above reads back
        // as null.
        this.userList = in.createTypedArrayList(UserInfo.CREATOR);
        this.leaderId = in.readLong();
        this.orgLogo = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TeamInfo> CREATOR = new Creator<TeamInfo>() {
        @Override
        public TeamInfo createFromParcel(Parcel source) {
            return new TeamInfo(source);
        }

        @Override
        public TeamInfo[] newArray(int size) {
            return new TeamInfo[size];
        }
    };
}
