/*
 * Describes one offered service and parcels all of it: prices held as strings, the publisher, the
 * owning organisation and user, and its item list. servType drives two display lookups,
 * getTypeName and getTypeBg, which map the same codes to a string resource and a colour resource.
 * writeToParcel and the Parcel constructor share one field order. That order includes status,
 * which is declared below writeToParcel but sits between useProcess and servItemList on the wire.
 */
package com.valdeza.ehealth.model.entity.org;

import android.os.Parcel;
import android.os.Parcelable;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.PackContentItem;
import com.valdeza.ehealth.model.entity.news.OrgInfo;
import com.valdeza.ehealth.model.entity.user.UserInfo;

import java.util.List;

/**
 * 特色服务
 */

public class SpecialService implements Parcelable {

    public long servId;//服务id
    public long acceptId;//发布者ID
    public String acceptName;//发布者名称
    public String servName;//服务名
    public long servType;//服务类型
    public String servImgUrl;//服务图标
    public String priceOri;//原价
    public String price;//现价
    public String desp;//描述
    public String content;//服务内容
    public String tags;//服务标签
    public int days;//可用服务天数
    public OrgInfo orgObj;//所属机构
    public UserInfo basUserObj;//所属服务包主
    public String teamImg;//团队服务图片
    public String dealUser;//主治医生
    public long ptId;
    public String ptName;
    public String scopeCustom;//适用人群
    public String useProcess;//使用流程

    public List<PackContentItem> servItemList;//服务内容
    public int contrlType;//权限

    public String getTeamImg() {
        return ISATApplication.emptyIfNull(teamImg);
    }

    public String getServImgUrl() {
        return ISATApplication.emptyIfNull(servImgUrl);
    }

    //2009101：个人的，2009102：团队的，2009104：科室的，其余为机构的
    public int getTypeName() {
        // Returns a resource id, not text. Any code outside the three listed, such as 2009103,
        // falls through to R.string.org.
        if (this.servType == 2009101)
            return R.string.personal;
        else if (this.servType == 2009102)
            return R.string.team;
        else if (this.servType == 2009104)
            return R.string.dept;
        else
            return R.string.org;
    }

    /**
     * Only the personal and team codes get their own colour. Code 2009104 is labelled dept by
     * getTypeName, yet it shares shallow_yellow with every other code. Like getTypeName, this
     * returns a resource id.
     */
    public int getTypeBg() {
        if (this.servType == 2009101)
            return R.color.shallow_blue;
        else if (this.servType == 2009102)
            return R.color.shallow_green;
        else
            return R.color.shallow_yellow;
    }


    public SpecialService() {
    }


    /**
     * The order of writes must equal the order of reads in the Parcel constructor. The nested
     * orgObj and basUserObj go through writeParcelable, which also accepts null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.servId);
        dest.writeLong(this.acceptId);
        dest.writeString(this.acceptName);
        dest.writeString(this.servName);
        dest.writeLong(this.servType);
        dest.writeString(this.servImgUrl);
        dest.writeString(this.priceOri);
        dest.writeString(this.price);
        dest.writeString(this.desp);
        dest.writeString(this.content);
        dest.writeString(this.tags);
        dest.writeInt(this.days);
        dest.writeParcelable(this.orgObj, flags);
        dest.writeParcelable(this.basUserObj, flags);
        dest.writeString(this.teamImg);
        dest.writeString(this.dealUser);
        dest.writeLong(this.ptId);
        dest.writeString(this.ptName);
        dest.writeString(this.scopeCustom);
        dest.writeString(this.useProcess);
        dest.writeInt(this.status);
        dest.writeTypedList(this.servItemList);
        dest.writeInt(this.contrlType);
    }

    /**
     * Being declared after writeToParcel has no effect. What matters is that it is written and
     * read right after useProcess.
     */
    public int status;//状态

    protected SpecialService(Parcel in) {
        this.servId = in.readLong();
        this.acceptId = in.readLong();
        this.acceptName = in.readString();
        this.servName = in.readString();
        this.servType = in.readLong();
        this.servImgUrl = in.readString();
        this.priceOri = in.readString();
        this.price = in.readString();
        this.desp = in.readString();
        this.content = in.readString();
        this.tags = in.readString();
        this.days = in.readInt();
        // Each nested Parcelable is read with its own class's loader so that OrgInfo and UserInfo
        // can be resolved. readParcelable yields null wherever null was written.
        this.orgObj = in.readParcelable(OrgInfo.class.getClassLoader());
        this.basUserObj = in.readParcelable(UserInfo.class.getClassLoader());
        this.teamImg = in.readString();
        this.dealUser = in.readString();
        this.ptId = in.readLong();
        this.ptName = in.readString();
        this.scopeCustom = in.readString();
        this.useProcess = in.readString();
        this.status = in.readInt();
        this.servItemList = in.createTypedArrayList(PackContentItem.CREATOR);
        this.contrlType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SpecialService> CREATOR = new Creator<SpecialService>() {
        @Override
        public SpecialService createFromParcel(Parcel source) {
            return new SpecialService(source);
        }

        @Override
        public SpecialService[] newArray(int size) {
            return new SpecialService[size];
        }
    };
}
