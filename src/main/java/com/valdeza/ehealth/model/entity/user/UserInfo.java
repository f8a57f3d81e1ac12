/*
 * Represents a user or contact that is stored in the xUtils-mapped USER table, passed between
 * components as a Parcelable, and listed through the ContactItem methods. Display helpers derive
 * names, a masked ID card number, a masked phone number, a sort letter from the pinyin of the
 * name, and a ' | '-joined title line. Identity depends on userId alone, because equals and
 * hashCode use only that field, while sorting uses teamUserType instead. The parcel layout writes
 * the ChildItem part first and then each field in a fixed order, which the Parcel constructor must
 * read back in the same order.
 */
package com.valdeza.ehealth.model.entity.user;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.model.entity.doctor.DoctorDetail;
import com.valdeza.ehealth.model.entity.im.ChildItem;
import com.valdeza.ehealth.ui.widget.recycleview.ContactItem;
import com.valdeza.ehealth.util.AvatarRes;
import com.valdeza.ehealth.util.PinyinHelper;

import java.util.List;
import java.util.Locale;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "USER")
public class UserInfo extends ChildItem  implements Parcelable,ContactItem, Comparable<UserInfo>{

    /**
     * userId is the primary key and the database does not generate it, so it must be set before
     * saving; the IM account string is also derived from it.
     */
    @Column(name = "userId", isId = true, autoGen = false)
    public long userId;

    @Column(name = "account")
    public String account;

    @Column(name = "userName")
    public String userName;

    @Column(name = "nickName")
    public String nickName;

    @Column(name = "gender")
    public int gender;

    /**
     * 身份证
     */
    @Column(name = "idCard")
    public String idCard;

    @Column(name = "birth")
    public String birth;

    @Column(name = "photoUrl")
    public String photoUrl;

    @Column(name = "mobile")
    public String mobile;

    @Column(name = "email")
    public String email;

    @Column(name = "link")
    public String link;

    @Column(name = "regProv")
    public String regProv;

    @Column(name = "regCity")
    public String regCity;

    @Column(name = "regCounty")
    public String regCounty;

    @Column(name = "status")
    public int status;

    @Column(name = "pwd")
    public String pwd;

    @Column(name = "timeUpdate")
    public long timeUpdate;

    @Column(name = "imUserSign")
    public String imUserSign;

    @Column(name = "tid")
    public String tid;

    @Column(name = "pwdStatus")
    public int pwdStatus;

    /**
     *家庭组id
     */
    public long familyId;

    /**
     *家庭成员类别，用于排序
     */
    public long teamUserType;

    public long height;

    public long weight;

    public String blood;

    public long publicStatus;

    public String idCardAuth;

    /**
     * 专家实体
     */
    private DoctorDetail expertObj;

    /**
     * 用户账号列表
     */
    public List<Contact> userAccountList;

    /**
     *职称
     */
    public String titlesName;

    /**
     *科室
     */
    public String officeTypeName;

    /**
     *医院
     */
    public String orgNames;

    /**
     * 部门
     */
    public String departmentName;

    /**
     *用户类型id
     */
    public long sysType;

    /**
     * getSortLetters computes its letter from the name and never reads this field; here the field
     * is only carried through the parcel.
     */
    public String sortLetters;

    /**
     * Selects which fields getIMDesc shows, and defaults to false.
     */
    public boolean sameOrg = false;

    public String getShowCard(){
        // Masking is applied only to idCardAuth and only for lengths 18 and 15; if the digits do
        // not fit the pattern, replaceAll returns the value unchanged.
        if(!TextUtils.isEmpty(idCardAuth)) {
            if(idCardAuth.length() == 18){

                // For 18 characters, the first 12 are kept, the next 4 are masked and the last 2
                // are kept, where the final one may be X or x; for example, 110101199003071234
                // becomes 110101199003****34.
                return idCardAuth.replaceAll("(\\d{12})\\d{4}(\\d[\\dXx])", "$1****$2");
            }else if(idCardAuth.length() == 15){
                // For 15 characters, the first 9 are kept, the next 4 are masked and the last 2
                // are kept; for example, 110101900307123 becomes 110101900****23.
                return idCardAuth.replaceAll("(\\d{9})\\d{4}(\\d{2})", "$1****$2");
            }
        }
        // Every other case, including an empty idCardAuth or any other length, returns the
        // separate idCard field without masking.
        return idCard;
    }

    /**
     * 获取中文排序
     * @return
     */
    public String getSortLetters(){
        // Takes the first character of getDocName, which prefers userName to nickName, converts
        // only that character to pinyin, and keeps the first letter in upper case; for example, a
        // pinyin result of zhang gives Z.
        String chineseName = getDocName();
        if(TextUtils.isEmpty(chineseName)){
            return "";
        }
        String pinyinName = PinyinHelper.getInstance().toPinyin(chineseName.substring(0,1));
        String sortString = pinyinName.substring(0, 1).toUpperCase();
        return sortString;
    }

    @Override
    public String getSuspensionTag() {
        // The list's section headers use the same letter, so grouping in the list follows
        // getSortLetters.
        return getSortLetters();
    }

    public String getShowTitle(boolean isShowTitle){
        StringBuilder result = new StringBuilder();
        if(!TextUtils.isEmpty(orgNames)){
            result.append(" | " + orgNames);
        }
        // The check goes through getOfficeTypeName, so an officeTypeName of 无级别 is skipped in the
        // same way as an empty one.
        if(!TextUtils.isEmpty(getOfficeTypeName())){
            result.append(" | " + officeTypeName);
        }
        if(!TextUtils.isEmpty(departmentName)){
            result.append(" | " + departmentName);
        }
        if(!TextUtils.isEmpty(titlesName) && isShowTitle){
            result.append(" | " + titlesName);
        }
        // Every part starts with ' | ', so substring(3) removes the leading separator; for
        // example, orgNames A with departmentName B builds ' | A | B' and returns 'A | B'.
        return result.length() == 0 ? "" : result.substring(3);
    }

    public String getOfficeTypeName(){
        // The value 无级别 counts as absent, just like null or empty, and gives an empty string.
        if(TextUtils.isEmpty(officeTypeName) || officeTypeName.equals("无级别")){
            return "";
        }
        return officeTypeName;
    }

    /**
     * 获取当前人员的绑定手机号
     * @return
     */
    public String getBindPhone(){
        // Returns the account of the first entry in userAccountList whose accountType is 1010102.
        // It returns an empty string when the list is null or empty, or when no entry matches.
        String result = "";
        if(userAccountList != null && userAccountList.size() > 0){
            for(Contact contact : userAccountList){
                if(contact.accountType == 1010102){
                    result = contact.account;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 匹配系统类型
     *
     * @return
     */
    public boolean isUser(){
        // Returns true as soon as any account entry has sysType 1003104, and false for a null or
        // empty list; the sysType field of this object is not consulted.
        if(userAccountList != null && userAccountList.size() > 0){
            for(Contact contact : userAccountList){
                if(contact.sysType == 1003104){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 绑定电话是否加密处理
     * @param isEncrype
     * @return
     */
    public String getBindPhone(boolean isEncrype){
        String bindPhone = getBindPhone();
        if(TextUtils.isEmpty(bindPhone)){
            return bindPhone;
        }
        if(isEncrype){
            // The first 3 digits are kept and the next 8 are masked; for example, 13812345678
            // becomes 138********.
            return bindPhone.replaceAll("(\\d{3})\\d{8}", "$1********");
        }
        return bindPhone;
    }

    public DoctorDetail getExpertObj() {
        return expertObj;
    }

    public void setExpertObj(DoctorDetail expertObj) {
        this.expertObj = expertObj;
    }

    @Override
    public String getShowName() {
        // List display uses getDocName, which puts userName before nickName, the reverse of
        // getName.
        return getDocName();
    }

    @Override
    public String getPhotoUrl() {
        return ISATApplication.emptyIfNull(photoUrl);
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getName(){
        // The fallback order is nickName, userName, mobile and then email, and the result is an
        // empty string, never null, when all of them are empty.
        if(!TextUtils.isEmpty(nickName)){
            return nickName;
        }
        if(!TextUtils.isEmpty(userName)){
            return userName;
        }
        if(!TextUtils.isEmpty(mobile)){
            return mobile;
        }
        if(!TextUtils.isEmpty(email)){
            return email;
        }
        return "";
    }

    public String getDocName(){
        // userName is preferred to nickName here; this order is used by getShowName, getIMName and
        // getSortLetters.
        if(!TextUtils.isEmpty(userName)){
            return userName;
        }
        if(!TextUtils.isEmpty(nickName)){
            return nickName;
        }
        return "";
    }

    public String getRealName(){
        // Returns the raw userName with no fallback, so the result may be null or empty.
        return this.userName;
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "userId=" + userId +
                ", userName='" + userName + '\'' +
                ", gender=" + gender +
                ", photoUrl='" + photoUrl + '\'' +
                ", pwd='" + pwd + '\'' +
                ", regCity='" + regCity + '\'' +
                ", regCounty='" + regCounty + '\'' +
                ", timeUpdate=" + timeUpdate +
                ", tid='" + tid + '\'' +
                '}';
    }

    public UserInfo() {
    }

    @Override
    public int compareTo(@NonNull UserInfo o) {
        // Sorts in ascending order of teamUserType only, so two different users with the same type
        // compare as equal.
        if(this.teamUserType > o.teamUserType){
            return 1;
        }
        if(this.teamUserType < o.teamUserType){
            return -1;
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Two UserInfo objects are equal when their userId values match, whatever their other
        // fields hold; any other type goes to the superclass equals.
        if (o instanceof UserInfo) {
            return this.userId == ((UserInfo) o).userId;
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Equal userId values produce equal decimal strings, which keeps hashCode consistent with
        // equals.
        return String.valueOf(this.userId).hashCode();
    }

    @Override
    public String getIMAccount() {
        // The IM account is the decimal form of userId; for example, 10086 becomes "10086".
        return String.valueOf(userId);
    }

    @Override
    public long getSysType() {
        return sysType;
    }

    @Override
    public long getUserId() {
        return userId;
    }

    @Override
    public int getDefaultRes() {
        // The fallback avatar resource is chosen from the gender and sysType values.
        return AvatarRes.getAvatarByType(gender, sysType);
    }

    @Override
    public String getIMName() {
        return getDocName();
    }

    @Override
    public String getIMDesc() {
        // Shows two values separated by three spaces: department and then title when sameOrg is
        // set, otherwise organization and then department.
        return String.format(Locale.CHINA, "%s   %s", sameOrg ? departmentName : orgNames,
                sameOrg ? titlesName : departmentName);
    }

    @Override
    public String getIMPhoto() {
        return getPhotoUrl();
    }

    @Override
    public boolean isShowSuspension() {
        return true;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass state is written first, because the Parcel constructor calls super(in)
        // before reading any of these fields.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.userId);
        dest.writeString(this.account);
        dest.writeString(this.userName);
        dest.writeString(this.nickName);
        dest.writeInt(this.gender);
        dest.writeString(this.idCard);
        dest.writeString(this.birth);
        dest.writeString(this.photoUrl);
        dest.writeString(this.mobile);
        dest.writeString(this.email);
        dest.writeString(this.link);
        dest.writeString(this.regProv);
        dest.writeString(this.regCity);
        dest.writeString(this.regCounty);
        dest.writeInt(this.status);
        dest.writeString(this.pwd);
        dest.writeLong(this.timeUpdate);
        dest.writeString(this.imUserSign);
        dest.writeString(this.tid);
        dest.writeInt(this.pwdStatus);
        dest.writeLong(this.familyId);
        dest.writeLong(this.height);
        dest.writeLong(this.weight);
        dest.writeString(this.blood);
        dest.writeLong(this.publicStatus);
        dest.writeString(this.idCardAuth);
        // expertObj is read back with DoctorDetail's class loader, and the typed list is rebuilt
        // with Contact.CREATOR, so both sides must stay paired.
        dest.writeParcelable(this.expertObj, flags);
        dest.writeTypedList(this.userAccountList);
        dest.writeString(this.titlesName);
        dest.writeString(this.officeTypeName);
        dest.writeString(this.orgNames);
        dest.writeString(this.departmentName);
        dest.writeLong(this.sysType);
        dest.writeString(this.sortLetters);
        dest.writeLong(this.teamUserType);
    }

    protected UserInfo(Parcel in) {
        // This call must come first, because it consumes the data that super.writeToParcel wrote
        // before this class's fields.
        super(in);
        this.userId = in.readLong();
        this.account = in.readString();
        this.userName = in.readString();
        this.nickName = in.readString();
        this.gender = in.readInt();
        this.idCard = in.readString();
        this.birth = in.readString();
        this.photoUrl = in.readString();
        this.mobile = in.readString();
        this.email = in.readString();
        this.link = in.readString();
        this.regProv = in.readString();
        this.regCity = in.readString();
        this.regCounty = in.readString();
        this.status = in.readInt();
        this.pwd = in.readString();
        this.timeUpdate = in.readLong();
        this.imUserSign = in.readString();
        this.tid = in.readString();
        this.pwdStatus = in.readInt();
        this.familyId = in.readLong();
        this.height = in.readLong();
        this.weight = in.readLong();
        this.blood = in.readString();
        this.publicStatus = in.readLong();
        this.idCardAuth = in.readString();
        this.expertObj = in.readParcelable(DoctorDetail.class.getClassLoader());
        this.userAccountList = in.createTypedArrayList(Contact.CREATOR);
        this.titlesName = in.readString();
        this.officeTypeName = in.readString();
        this.orgNames = in.readString();
        this.departmentName = in.readString();
        this.sysType = in.readLong();
        this.sortLetters = in.readString();
        // teamUserType is the last value written, so it is the last one read; a new field must be
        // added at the same position on both sides.
        this.teamUserType = in.readLong();
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
