/*
 * Holds an expert's profile: identity, organization and registration region, department and title
 * codes with their display names, audit and signing status, certificate images, served diseases
 * and a nested statistics object. Its display helpers assemble a name, a one-line title, a
 * two-line gift title and a department label from whichever text fields are non-empty, so missing
 * values are simply skipped. The object travels between components as a Parcelable, with
 * writeToParcel and the Parcel constructor walking the same long field list in the same order.
 */
package com.valdeza.ehealth.model.entity.doctor;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.model.entity.Sick;

import java.util.ArrayList;

/**
 * @description: 专家详情
 */
public class DoctorDetail implements Parcelable {

    /**
     * 专家用户ID
     */
    public long userId;

    /**
     * 用户真实姓名
     */
    public String userName;

    /**
     * 用户昵称
     */
    public String nickName;

    /**
     * 用户性别
     */
    public int gender;

    /**
     * 用户头像
     */
    private String photoUrl;

    /**
     * 医院
     */
    public String orgNames;

    /**
     * 机构名称
     */
    public String orgName;

    /**
     * 机构所在城市
     */
    public String orgCityName;

    /**
     * 机构ID
     */
    public long orgId;

    /**
     * 注册省份
     */
    public String regPro;

    /**
     * 注册省份描述
     */
    public String regProvName;

    /**
     * 注册城市
     */
    public String regCity;

    /**
     * 注册城市描述
     */
    public String regCityName;
    /**
     * 注册县区
     */
    public String regCountry;
    /**
     * 注册县区描述
     */
    public String regCountyName;

    /**
     * 科室
     */
    public long department;

    /**
     * 职称级别（职务）
     */
    public long titles;

    /**
     * 擅长
     */
    public String despSpecial;

    /**
     * 个人简介
     */
    public String despPerson;

    /**
     * 专业技能
     */
    public String despSkill;

    /**
     * 执业经历
     */
    public String despExper;

    /**
     * 专家状态
     */
    public int statusAudit;

    /**
     * 专家审核状态
     */
    public int statusCheck;

    /**
     * 审核不通过原因描述
     */
    public String despCheck;

    /**
     * 科室描述
     */
    public String departmentName;

    /**
     * 职称级别（职务）描述
     */
    public String titlesName;

    /**
     * 是否加关注
     */
    public long isFav;

    /**
     * 专家统计表对象
     */
    public ExpertStat expertStatObj;

    /**
     * 授权医生ID
     */
    public long authorId;
    /**
     * Three certificate image URL arrays, written and read as string arrays, so a null array comes
     * back as null after a parcel round trip.
     */
    public String[] idCardUrls;
    public String[] licenseaUrls;
    public String[] licensebUrls;
    //服务的病种
    public ArrayList<Sick> diseaseList;
    //执业级别
    public long officeType;
    public String officeTypeName;
    //专家二维码
    private String qrcodeUrl;
    //执业证
    public String idCard;
    //资质证
    public String licensea;
    //资格证
    public String licenseb;
    //服务有效期开始时间
    public String cardStart;
    //有效期结束时间
    public String cardEnd;
    //科室描述
    public String deptDesp;
    //签约状态
    public int signStatus;
    //签约类型
    public long drType;
    //通知
    public String notice;

    public String getDocName() {
        // Prefers the real name, falls back to the nickname, and returns an empty string rather
        // than null when both are empty.
        if (!TextUtils.isEmpty(userName)) {
            return userName;
        } else if (!TextUtils.isEmpty(nickName)) {
            return nickName;
        } else {
            return "";
        }
    }

    //展示顺序：orgNames | OfficeName | Dept | Title
    public String getShowTitle() {
        // Same as getShowTitle(true), so the title level is included when present.
        return getShowTitle(true);
    }

    //展示顺序：orgNames | OfficeName | Dept | Title
    public String getShowTitle(boolean isShowTitle) {
        // Every part is appended with a leading separator and the final substring(3) drops the
        // first one: orgNames A and departmentName B build " | A | B", returned as A | B.
        StringBuilder titleBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(getOrgNames())) {//医院名称
            titleBuilder.append(" | " + getOrgNames());
        }

        if (!TextUtils.isEmpty(getOfficeTypeName())) {//执业级别
            // getOfficeTypeName has already rejected empty and placeholder values, so appending
            // the raw field here gives the same text.
            titleBuilder.append(" | " + officeTypeName);
        }

        // For this one department code the free-text deptDesp wins over departmentName; every
        // other department uses departmentName only, matching getDeptName.
        if (department == 1005144101l) {//该科室优先显示科室描述
            if (!TextUtils.isEmpty(deptDesp)) {
                titleBuilder.append(" | " + deptDesp);
            } else if (!TextUtils.isEmpty(departmentName)) {
                titleBuilder.append(" | " + departmentName);
            }
        } else {
            if (!TextUtils.isEmpty(departmentName)) {
                titleBuilder.append(" | " + departmentName);
            }
        }
        // Passing false leaves out the title level while keeping the other parts.
        if (!TextUtils.isEmpty(titlesName) && isShowTitle) {
            titleBuilder.append(" | " + titlesName);
        }
        // With nothing appended the result is empty; otherwise the three-character leading
        // separator is cut off.
        return titleBuilder.length() == 0 ? "" : titleBuilder.substring(3);
    }

    public String getDeptName(){
        // Follows the same department preference as getShowTitle but returns the bare text, or an
        // empty string when no candidate is set.
        if (department == 1005144101l) {//该科室优先显示科室描述
            if (!TextUtils.isEmpty(deptDesp)) {
                return deptDesp;
            } else if (!TextUtils.isEmpty(departmentName)) {
                return departmentName;
            }
        } else {
            if (!TextUtils.isEmpty(departmentName)) {
                return departmentName;
            }
        }
        return "";
    }

    public String getOfficeTypeName(){
        // A fixed placeholder level text is treated like an empty value, so it never shows up in
        // titles.
        return (!TextUtils.isEmpty(officeTypeName) && !officeTypeName.equals("无级别")) ? officeTypeName : "";
    }

    //展示顺序：orgNames | OfficeName \n Dept | Title
    public String getGiftShowTitle() {
        // Builds two lines: organization and office level on the first, department and title on
        // the second, with separators only between parts that exist. The line break is always
        // appended, so all four fields empty yield a lone line break; unlike getShowTitle,
        // deptDesp is not consulted here.
        StringBuilder titleBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(getOrgNames())) {//医院名称
            titleBuilder.append(getOrgNames());
        }

        if (!TextUtils.isEmpty(getOfficeTypeName())) {//执业级别
            titleBuilder.append((titleBuilder.length() > 0 ? " | " : "") + officeTypeName);
        }
        titleBuilder.append("\n");
        boolean hasDept = false;
        if (!TextUtils.isEmpty(departmentName)) {
            titleBuilder.append(departmentName);
            hasDept = true;
        }

        if (!TextUtils.isEmpty(titlesName)) {
            titleBuilder.append((hasDept ? " | " : "") + titlesName);
        }
        return titleBuilder.toString();
    }

    public String getQrcodeUrl() {
        return ISATApplication.emptyIfNull(qrcodeUrl);
    }

    public void setQrcodeUrl(String qrcodeUrl) {
        this.qrcodeUrl = qrcodeUrl;
    }

    public ArrayList<Sick> getDiseaseList() {
        // Returns a new list holding the same Sick elements, so adding or removing entries in the
        // result leaves diseaseList unchanged; a null field yields an empty list.
        ArrayList<Sick> result = new ArrayList<>();
        if (diseaseList != null) {
            result.addAll(diseaseList);
        }
        return result;
    }

    public String getPhotoUrl() {
        // Reads the private field through ISATApplication.emptyIfNull, while the parcel code uses
        // the raw field.
        return ISATApplication.emptyIfNull(photoUrl);
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getOrgNames() {
        return orgNames;
    }

    public void setOrgNames(String orgNames) {
        this.orgNames = orgNames;
    }

    public DoctorDetail() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format: each write needs a read of the same type at the same
        // position in the Parcel constructor, so a new field goes in at the same spot on both
        // sides, for example after notice.
        dest.writeLong(this.userId);
        dest.writeString(this.userName);
        dest.writeString(this.nickName);
        dest.writeInt(this.gender);
        dest.writeString(this.photoUrl);
        dest.writeString(this.orgNames);
        dest.writeString(this.orgName);
        dest.writeString(this.orgCityName);
        dest.writeLong(this.orgId);
        dest.writeString(this.regPro);
        dest.writeString(this.regProvName);
        dest.writeString(this.regCity);
        dest.writeString(this.regCityName);
        dest.writeString(this.regCountry);
        dest.writeString(this.regCountyName);
        dest.writeLong(this.department);
        dest.writeLong(this.titles);
        dest.writeString(this.despSpecial);
        dest.writeString(this.despPerson);
        dest.writeString(this.despSkill);
        dest.writeString(this.despExper);
        dest.writeInt(this.statusAudit);
        dest.writeInt(this.statusCheck);
        dest.writeString(this.despCheck);
        dest.writeString(this.departmentName);
        dest.writeString(this.titlesName);
        dest.writeLong(this.isFav);
        // The nested statistics object is written with its class marker, so it may be null and is
        // restored through ExpertStat's class loader on read.
        dest.writeParcelable(this.expertStatObj, flags);
        dest.writeLong(this.authorId);
        dest.writeStringArray(this.idCardUrls);
        dest.writeStringArray(this.licenseaUrls);
        dest.writeStringArray(this.licensebUrls);
        // writeTypedList stores only the elements' contents, which is why the read side rebuilds
        // them with Sick.CREATOR rather than a class loader.
        dest.writeTypedList(this.diseaseList);
        dest.writeLong(this.officeType);
        dest.writeString(this.officeTypeName);
        dest.writeString(this.qrcodeUrl);
        dest.writeString(idCard);
        dest.writeString(licensea);
        dest.writeString(licenseb);
        dest.writeString(cardStart);
        dest.writeString(cardEnd);
        dest.writeString(deptDesp);
        dest.writeInt(signStatus);
        dest.writeLong(drType);
        dest.writeString(notice);
    }

    protected DoctorDetail(Parcel in) {
        this.userId = in.readLong();
        this.userName = in.readString();
        this.nickName = in.readString();
        this.gender = in.readInt();
        this.photoUrl = in.readString();
        this.orgNames = in.readString();
        this.orgName = in.readString();
        this.orgCityName = in.readString();
        this.orgId = in.readLong();
        this.regPro = in.readString();
        this.regProvName = in.readString();
        this.regCity = in.readString();
        this.regCityName = in.readString();
        this.regCountry = in.readString();
        this.regCountyName = in.readString();
        this.department = in.readLong();
        this.titles = in.readLong();
        this.despSpecial = in.readString();
        this.despPerson = in.readString();
        this.despSkill = in.readString();
        this.despExper = in.readString();
        this.statusAudit = in.readInt();
        this.statusCheck = in.readInt();
        this.despCheck = in.readString();
        this.departmentName = in.readString();
        this.titlesName = in.readString();
        this.isFav = in.readLong();
        this.expertStatObj = in.readParcelable(ExpertStat.class.getClassLoader());
        this.authorId = in.readLong();
        this.idCardUrls = in.createStringArray();
        this.licenseaUrls = in.createStringArray();
        this.licensebUrls = in.createStringArray();
        this.diseaseList = in.createTypedArrayList(Sick.CREATOR);
        this.officeType = in.readLong();
        this.officeTypeName = in.readString();
        this.qrcodeUrl = in.readString();
        idCard = in.readString();
        licensea = in.readString();
        licenseb = in.readString();
        cardStart = in.readString();
        cardEnd = in.readString();
        deptDesp = in.readString();
        signStatus = in.readInt();
        drType = in.readLong();
        notice = in.readString();
    }

    public static final Parcelable.Creator<DoctorDetail> CREATOR = new Parcelable.Creator<DoctorDetail>() {
        @Override
        public DoctorDetail createFromParcel(Parcel source) {
            return new DoctorDetail(source);
        }

        @Override
        public DoctorDetail[] newArray(int size) {
            return new DoctorDetail[size];
        }
    };
}
