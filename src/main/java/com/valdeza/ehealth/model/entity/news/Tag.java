package com.valdeza.ehealth.model.entity.news;

import android.os.Parcel;
import android.os.Parcelable;

import com.valdeza.ehealth.model.entity.contact.TagInfo;

/**
 * A news tag. It is a TagInfo (tagId, tagName …) under the name the news code uses, with a
 * CREATOR that builds Tags.
 */
public class Tag extends TagInfo {

    public Tag() {
    }

    protected Tag(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel source) {
            return new Tag(source);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };
}
