/*
 * Models an IM group as a Parcelable list entry that also acts as a Choseable. As a Choseable it
 * answers with its one group id, its name and its member count. getFaceUrl passes the avatar URL
 * through ISATApplication.emptyIfNull before returning it.
 */
package com.valdeza.ehealth.model.entity.im;

import android.os.Parcel;
import android.os.Parcelable;

import com.valdeza.ehealth.ISATApplication;

import java.util.Collections;
import java.util.List;

/**
 * 群组
 */
public class Group implements Parcelable, Choseable {

    public String groupId;//群ID（IM群号）
    public String groupName;//群名称
    public long groupType;//群类型
    public String faceUrl;//群头像
    public String notice;//群公告
    public long numUser;//群成员数
    public String owner;//群主用户ID
    public String timeCreate;//创建时间

    public String getFaceUrl() {
        return ISATApplication.emptyIfNull(faceUrl);
    }

    public Group() {
    }

    @Override
    public List<String> getAccounts() {
        // Choseable asks for a list of accounts. A group gives a one-element, unmodifiable list
        // that holds its IM group id.
        return Collections.singletonList(groupId);
    }

    @Override
    public String getName() {
        return groupName;
    }

    @Override
    public int getUserNum() {
        // Narrows the long count to int, so only the low 32 bits are kept.
        return (int) numUser;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.groupId);
        dest.writeString(this.groupName);
        dest.writeLong(this.groupType);
        dest.writeString(this.faceUrl);
        dest.writeString(this.notice);
        dest.writeLong(this.numUser);
        dest.writeString(this.owner);
        dest.writeString(this.timeCreate);
    }

    /**
     * Must read the same fields, with the same types and in the same order, as writeToParcel
     * writes them. For example, reading groupType as an int would shift every field after it.
     */
    protected Group(Parcel in) {
        this.groupId = in.readString();
        this.groupName = in.readString();
        this.groupType = in.readLong();
        this.faceUrl = in.readString();
        this.notice = in.readString();
        this.numUser = in.readLong();
        this.owner = in.readString();
        this.timeCreate = in.readString();
    }

    public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel source) {
            return new Group(source);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
