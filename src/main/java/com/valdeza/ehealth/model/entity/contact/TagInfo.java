/*
 * Holds one tag and the users filed under it, and serves it three ways: as an expandable group
 * whose children are tagUserList, as a choosable entry that reports its name, user count and IM
 * accounts, and as a Parcelable that copies every field in a fixed order. A null tagUserList
 * counts as zero users in every getter, while an instance built from a Parcel always gets a
 * non-null list.
 */
package com.valdeza.ehealth.model.entity.contact;

import android.os.Parcel;
import android.os.Parcelable;

import com.valdeza.ehealth.model.entity.im.ChildItem;
import com.valdeza.ehealth.model.entity.im.Choseable;
import com.valdeza.ehealth.model.entity.im.GroupItem;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 标签查询结果
 */
public class TagInfo extends GroupItem implements Parcelable,Choseable {

    public long tagId;
    //标签名称
    public String tagName;
    //商家类型
    public long busiType;
    //商家类型名称
    public String busiTypeName;
    //标签下用户数
    public long numUser;
    //标签顺序
    public long sort;
    //标签用户
    public List<TagUserInfo> tagUserList;

    @Override
    public int getItemType() {
        // Item type 0 marks tag rows; TagUserInfo reports 1 for its user rows.
        return 0;
    }

    // 父层级
    private static final int TAG_LEVEL = 0;
    @Override
    public int getLevel() {
        return TAG_LEVEL;
    }

    @Override
    public String getGroupName() {
        return tagName;
    }

    @Override
    public int childCount() {
        return tagUserList == null ? 0 : tagUserList.size();
    }

    @Override
    public List<ChildItem> getChild() {
        List<ChildItem> childs = new ArrayList<ChildItem>();
        if(childCount() > 0){
            childs.addAll(tagUserList);
        }
        return childs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.tagId);
        dest.writeString(this.tagName);
        dest.writeLong(this.busiType);
        dest.writeString(this.busiTypeName);
        dest.writeLong(this.numUser);
        dest.writeLong(this.sort);
        dest.writeList(this.tagUserList);
    }

    public TagInfo() {
    }

    protected TagInfo(Parcel in) {
        this.tagId = in.readLong();
        this.tagName = in.readString();
        this.busiType = in.readLong();
        this.busiTypeName = in.readString();
        this.numUser = in.readLong();
        this.sort = in.readLong();
        // The list is created before readList fills it, so an unparceled tag always holds a
        // non-null tagUserList, empty when the sender had none.
        this.tagUserList = new ArrayList<TagUserInfo>();
        in.readList(this.tagUserList, TagUserInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<TagInfo> CREATOR = new Parcelable.Creator<TagInfo>() {
        @Override
        public TagInfo createFromParcel(Parcel source) {
            return new TagInfo(source);
        }

        @Override
        public TagInfo[] newArray(int size) {
            return new TagInfo[size];
        }
    };

    @Override
    public String getName() {
        return tagName;
    }

    @Override
    public int getUserNum() {
        return tagUserList == null ? 0 : tagUserList.size();
    }

    @Override
    public List<String> getAccounts() {
        // Collects each user's account in list order; no users give an empty list, and a user
        // whose account is null adds a null entry.
        List<String> result = new ArrayList<>();
        if(getUserNum() > 0){
            for(TagUserInfo item : tagUserList){
                result.add(item.account);
            }
        }
        return result;
    }
}
