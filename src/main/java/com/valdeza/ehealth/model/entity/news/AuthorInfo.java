/*
 * Author-type publisher: it extends Publisher with author fields and maps the abstract publish
 * getters onto authorId, authorName and desp. Parceling writes Publisher's photo and fan count
 * first, then the seven author fields, and the Parcel constructor reads them back in the same
 * order.
 */
package com.valdeza.ehealth.model.entity.news;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthorInfo extends Publisher {
    public long authorId;
    public String userName;
    public String authorName;
    public String desp;
    public String area;
    public String link;
    public String timeFans;

    @Override
    public String getPublishName() {
        return authorName;
    }

    @Override
    public String getPublishDesc() {
        return desp;
    }

    @Override
    public long getPublishId() {
        return authorId;
    }

    public AuthorInfo() {
    }

    /**
     * Fixed business-type constant for authors; OrgInfo returns a different constant, so callers
     * can tell the two publisher kinds apart.
     */
    @Override
    public long getBusiType() {
        return 1000100104L;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * userName is written near the end, not next to authorName; the constructor below mirrors this
     * order and has to keep doing so.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.authorId);
        dest.writeString(this.authorName);
        dest.writeString(this.desp);
        dest.writeString(this.area);
        dest.writeString(this.link);
        dest.writeString(this.userName);
        dest.writeString(this.timeFans);
    }

    protected AuthorInfo(Parcel in) {
        super(in);
        this.authorId = in.readLong();
        this.authorName = in.readString();
        this.desp = in.readString();
        this.area = in.readString();
        this.link = in.readString();
        this.userName = in.readString();
        this.timeFans = in.readString();
    }

    public static final Parcelable.Creator<AuthorInfo> CREATOR = new Parcelable.Creator<AuthorInfo>() {
        @Override
        public AuthorInfo createFromParcel(Parcel source) {
            return new AuthorInfo(source);
        }

        @Override
        public AuthorInfo[] newArray(int size) {
            return new AuthorInfo[size];
        }
    };
}
