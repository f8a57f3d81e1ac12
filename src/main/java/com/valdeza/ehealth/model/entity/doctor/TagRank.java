/*
 * Holds one doctor tag's text and its count, and carries both through a Parcel as a string
 * followed by an int.
 */
package com.valdeza.ehealth.model.entity.doctor;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @description: 医生标签数量统计结果
 */
public class TagRank implements Parcelable {

    /**
     * 标签内容
     */
    public String tag;

    /**
     * 标签数量
     */
    public int num;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor reads tag before num, so both sides must keep this string-then-int
        // order.
        dest.writeString(this.tag);
        dest.writeInt(this.num);
    }

    public TagRank() {
    }

    protected TagRank(Parcel in) {
        this.tag = in.readString();
        this.num = in.readInt();
    }

    public static final Parcelable.Creator<TagRank> CREATOR = new Parcelable.Creator<TagRank>() {
        @Override
        public TagRank createFromParcel(Parcel source) {
            return new TagRank(source);
        }

        @Override
        public TagRank[] newArray(int size) {
            return new TagRank[size];
        }
    };
}
