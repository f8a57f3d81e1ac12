package com.valdeza.ehealth.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A service item with two ids, a name, a count, a float price and a content string, passed between
 * components as a Parcel. writeToParcel and the Parcel constructor use the same order: servId,
 * servItemId, servItemName, servItemNum, servItemPrice, servItemContend. Adding a field means
 * changing both in step.
 */
public class PackContentItem implements Parcelable {
    public long servId;
    public long servItemId;
    public String servItemName;
    public int servItemNum;
    public float servItemPrice;
    public String servItemContend;

    public PackContentItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(servId);
        dest.writeLong(servItemId);
        dest.writeString(servItemName);
        dest.writeInt(servItemNum);
        dest.writeFloat(servItemPrice);
        dest.writeString(servItemContend);
    }

    public static final Creator<PackContentItem> CREATOR = new Creator<PackContentItem>() {
        @Override
        public PackContentItem createFromParcel(Parcel in) {
            return new PackContentItem(in);
        }

        @Override
        public PackContentItem[] newArray(int size) {
            return new PackContentItem[size];
        }
    };

    /**
     * Used by CREATOR; it must read the same types in the same order writeToParcel writes them.
     */
    protected PackContentItem(Parcel in) {
        servId = in.readLong();
        servItemId = in.readLong();
        servItemName = in.readString();
        servItemNum = in.readInt();
        servItemPrice = in.readFloat();
        servItemContend = in.readString();
    }
}
