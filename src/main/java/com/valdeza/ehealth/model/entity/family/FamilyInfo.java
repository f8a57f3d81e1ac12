/*
 * Describes one family member for display and transfer. As a Parcelable it carries identity,
 * relation, status flags and body data. As a ContactItem it feeds a contact list with an index
 * letter and an account, name, photo and description. The photo getter passes photoUrl through
 * ISATApplication.emptyIfNull, and getShowCard masks the ID number once it is verified.
 */
package com.valdeza.ehealth.model.entity.family;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.ui.widget.recycleview.ContactItem;
import com.valdeza.ehealth.util.PinyinHelper;

public class FamilyInfo implements Parcelable,ContactItem{

    // 家庭成员ID
    public long familyId;

    // 家庭关系
    public long familyRelation;

    // 家庭关系名称
    public String familyRelationName;

    public int dataEditStatus;

    public int userDataEditStatus;

    // 加人审核状态
    public int verifyStatus;

    // 身份证认证状态，1 时显示打码的身份证号
    public int idCardVerifyStatus;

    public int publicStatus;

    // 身份证号码
    public String idCard;

    // 姓名
    public String name;

    // 头像存放路径
    public String photoUrl;

    // 性别
    public int gender;

    // 生日
    public String birth;

    // 关联描述
    public String link;

    // 身高
    public long height;

    // 体重
    public long weight;

    // 血型
    public String blood;

    // 用户ID
    public long userId;

    /**
     * getIMPhoto calls this, so the contact list gets the emptyIfNull result rather than the raw
     * field.
     */
    public String getPhotoUrl() {
        return ISATApplication.emptyIfNull(photoUrl);
    }

    public FamilyInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This layout is shared with the Parcel constructor. All eighteen fields must be read back
        // in the same order with the same int, long or String types, or every later field is
        // misread.
        dest.writeLong(this.familyId);
        dest.writeLong(this.familyRelation);
        dest.writeString(this.familyRelationName);
        dest.writeInt(this.dataEditStatus);
        dest.writeInt(this.userDataEditStatus);
        dest.writeInt(this.verifyStatus);
        dest.writeInt(this.idCardVerifyStatus);
        dest.writeInt(this.publicStatus);
        dest.writeString(this.idCard);
        dest.writeString(this.name);
        dest.writeString(this.photoUrl);
        dest.writeInt(this.gender);
        dest.writeString(this.birth);
        dest.writeString(this.link);
        dest.writeLong(this.height);
        dest.writeLong(this.weight);
        dest.writeString(this.blood);
        dest.writeLong(this.userId);
    }

    protected FamilyInfo(Parcel in) {
        this.familyId = in.readLong();
        this.familyRelation = in.readLong();
        this.familyRelationName = in.readString();
        this.dataEditStatus = in.readInt();
        this.userDataEditStatus = in.readInt();
        this.verifyStatus = in.readInt();
        this.idCardVerifyStatus = in.readInt();
        this.publicStatus = in.readInt();
        this.idCard = in.readString();
        this.name = in.readString();
        this.photoUrl = in.readString();
        this.gender = in.readInt();
        this.birth = in.readString();
        this.link = in.readString();
        this.height = in.readLong();
        this.weight = in.readLong();
        this.blood = in.readString();
        this.userId = in.readLong();
    }

    public static final Parcelable.Creator<FamilyInfo> CREATOR = new Parcelable.Creator<FamilyInfo>() {
        @Override
        public FamilyInfo createFromParcel(Parcel source) {
            return new FamilyInfo(source);
        }

        @Override
        public FamilyInfo[] newArray(int size) {
            return new FamilyInfo[size];
        }
    };

    @Override
    public boolean isShowSuspension() {
        return true;
    }

    @Override
    public String getSuspensionTag() {
        // A null or empty name gives an empty tag, which also keeps the substring calls below from
        // running on an empty name.
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        // Converts only the name's first character with PinyinHelper, then keeps the first
        // character of that result, upper-cased, as the index letter.
        return PinyinHelper.getInstance().toPinyin(name.substring(0, 1)).substring(0, 1).toUpperCase();
    }

    @Override
    public String getIMAccount() {
        // The numeric user ID doubles as the account string; for example, userId 42 gives "42".
        return String.valueOf(userId);
    }

    @Override
    public String getIMName() {
        return name;
    }

    @Override
    public String getIMPhoto() {
        return getPhotoUrl();
    }

    @Override
    public String getIMDesc() {
        return link;
    }

    @Override
    public long getUserId() {
        return userId;
    }

    @Override
    public int getDefaultRes() {
        return R.drawable.ic_im_default_user;
    }

    @Override
    public long getSysType() {
        return 1003104;
    }

    /**
     * 身份证已认证时返回中间四位打码的身份证号码
     */
    public String getShowCard() {
        // Masking applies only when idCardVerifyStatus is 1 and a number is present. Otherwise the
        // stored value, possibly null, is returned.
        if (idCardVerifyStatus == 1 && !TextUtils.isEmpty(idCard)) {
            if (idCard.length() == 18) {
                // For 18 characters, it keeps the first twelve digits, hides the next four and
                // keeps the last two, the final one of which may be X; for example,
                // 123456789012345678 becomes 123456789012****78. A value that doesn't match the
                // pattern comes back unchanged.
                return idCard.replaceAll("(\\d{12})\\d{4}(\\d[\\dXx])", "$1****$2");
            } else if (idCard.length() == 15) {
                // For 15 characters, it keeps nine digits, hides four and keeps two, so
                // 123456789012345 becomes 123456789****45.
                return idCard.replaceAll("(\\d{9})\\d{4}(\\d{2})", "$1****$2");
            }
        }
        return idCard;
    }
}
