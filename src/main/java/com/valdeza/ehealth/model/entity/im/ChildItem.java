/*
 * Abstract base for list entries that carry a check flag and expose display and IM identity data
 * through abstract getters, so one type works both as a Parcelable and as a multi-type list item.
 * Only isCheck is parceled at this level, as a single byte.
 */
package com.valdeza.ehealth.model.entity.im;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 支持多类型列表的entity
 */
public abstract class ChildItem implements Parcelable,MultiItemEntity {
    public boolean isCheck;

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    /**
     * Every subclass reports view type 1 unless it overrides this.
     */
    @Override
    public int getItemType() {
        return 1;
    }

    public abstract String getPhotoUrl();

    public abstract String getShowName();

    public abstract int getDefaultRes();

    public abstract long getUserId();

    public abstract long getSysType();

    public abstract String getIMAccount();



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.isCheck ? (byte) 1 : (byte) 0);
    }

    public ChildItem() {
    }

    /**
     * Reads the byte written by writeToParcel; any nonzero value means checked, so a subclass
     * constructor calling this consumes that byte first.
     */
    protected ChildItem(Parcel in) {
        this.isCheck = in.readByte() != 0;
    }


}
