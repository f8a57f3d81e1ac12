/*
 * Holds one group-message record as a Parcelable, so that it can be written into a Parcel and
 * rebuilt through CREATOR. The recipients are a nested list of UserInfo.
 */
package com.valdeza.ehealth.model.entity.contact;

import android.os.Parcel;
import android.os.Parcelable;

import com.valdeza.ehealth.model.entity.user.UserInfo;

import java.util.List;

/**
 * 群发消息记录：内容、发送时间与接收人
 */
public class Note implements Parcelable {

    public long noteId;//记录ID
    public String content;//内容
    public String timeSend;//发送时间
    public List<UserInfo> userList;//接收人

    public Note() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.noteId);
        dest.writeString(this.content);
        dest.writeString(this.timeSend);
        // writeTypedList pairs with createTypedArrayList(UserInfo.CREATOR) in the Parcel
        // constructor. A null list is read back as null.
        dest.writeTypedList(this.userList);
    }

    /**
     * Reads the fields in the order writeToParcel writes them. If either side is reordered, every
     * later field is read wrongly.
     */
    protected Note(Parcel in) {
        this.noteId = in.readLong();
        this.content = in.readString();
        this.timeSend = in.readString();
        this.userList = in.createTypedArrayList(UserInfo.CREATOR);
    }

    public static final Parcelable.Creator<Note> CREATOR = new Parcelable.Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel source) {
            return new Note(source);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };
}
