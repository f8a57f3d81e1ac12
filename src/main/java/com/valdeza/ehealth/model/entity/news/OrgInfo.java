/*
 * Organization-type publisher: it extends Publisher with contact, location, tag and IM data and
 * maps the publish getters onto orgId, orgNames and desp. Parceling appends its thirteen fields
 * after Publisher's photo and fan count, and the Parcel constructor reads them back in the same
 * order.
 */
package com.valdeza.ehealth.model.entity.news;

import android.os.Parcel;
import android.os.Parcelable;

import com.valdeza.ehealth.ISATApplication;

import java.util.List;

public class OrgInfo extends Publisher {
    public long orgId;
    public String orgNames;
    public String desp;
    public String tel;
    public String address;
    public double lat;
    public double lng;
    public String entTypeName;
    public long isFav;

    public List<String> tagList;
    public String orgPubUrl;
    public String imAccount;
    public long signStatus;// 签约状态 1:已签约 ‐1:未签约

    /**
     * Returns orgPubUrl through emptyIfNull rather than the raw field.
     */
    public String getOrgPubUrl() {
        return ISATApplication.emptyIfNull(orgPubUrl);
    }

    public OrgInfo() {

    }

    @Override
    public String getPublishName() {
        return orgNames;
    }

    @Override
    public String getPublishDesc() {
        return desp;
    }

    @Override
    public long getPublishId() {
        return orgId;
    }

    /**
     * Fixed constant for organizations, different from AuthorInfo's, so the publisher kind can be
     * told apart.
     */
    @Override
    public long getBusiType() {
        return 1000100103L;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // super must run first so that photoUrl and numFans lead the parcel, matching super(in) in
        // the constructor.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.orgId);
        dest.writeString(this.orgNames);
        dest.writeString(this.desp);
        dest.writeString(this.tel);
        dest.writeString(this.address);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lng);
        dest.writeString(this.entTypeName);
        dest.writeLong(this.isFav);
        // tagList is written as a string list; the constructor recreates it with
        // createStringArrayList.
        dest.writeStringList(this.tagList);
        dest.writeString(this.orgPubUrl);
        dest.writeString(this.imAccount);
        dest.writeLong(this.signStatus);
    }

    protected OrgInfo(Parcel in) {
        super(in);
        this.orgId = in.readLong();
        this.orgNames = in.readString();
        this.desp = in.readString();
        this.tel = in.readString();
        this.address = in.readString();
        this.lat = in.readDouble();
        this.lng = in.readDouble();
        this.entTypeName = in.readString();
        this.isFav = in.readLong();
        this.tagList = in.createStringArrayList();
        this.orgPubUrl = in.readString();
        this.imAccount = in.readString();
        this.signStatus = in.readLong();
    }

    public static final Parcelable.Creator<OrgInfo> CREATOR = new Parcelable.Creator<OrgInfo>() {
        @Override
        public OrgInfo createFromParcel(Parcel source) {
            return new OrgInfo(source);
        }

        @Override
        public OrgInfo[] newArray(int size) {
            return new OrgInfo[size];
        }
    };
}
