/*
 * Holds one sign-up application and parcels the whole record: applicant, guardian, team, packages,
 * jurisdiction doctors, cancellation details and deadlines. Display helpers derive text from the
 * raw fields. getShortTime trims registTime, getShowCard masks clientIdCard, and
 * initCardNumberAndName fills showName and firstName from the name or, failing that, from the
 * masked card. getShowCard writes into showName as a side effect, so calling it after
 * initCardNumberAndName replaces a name with the masked card. firstName and showName are parceled
 * too, so the derived values survive transfer without another call.
 */
package com.valdeza.ehealth.model.entity.sign;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.user.UserInfo;

import java.util.List;

/**
 * 签约申请
 */

public class SignInfo implements Parcelable {
    public long signId; //         签约ID
    public long contId;//             合同ID
    public long packNum;//        人数(人)
    public String contPackName;//    项目名称(套餐)
    public List<PackInfo> signPackList;//套餐列表
    public TeamInfo teamObj;//           团队信息
    public int status;//         签约状态
    public long isEnd;//          是否最后一条
    public String money;//       签约金额
    /**
     * Unlike its neighbours this field is private; it is read through getIdCardImg and written
     * through setIdCardImg.
     */
    private String idCardImg;        //  身份证照片
    public String clientName;//      申请人姓名
    public String clientSex;//      性别
    public String clientNation;//   民族
    public String clientBirth;//    出生年月
    public int clientAge;//        年龄
    public String clientAddress;//  现住址
    public String clientIdCard;//   身份证号码
    public String clientSsc;//      社保卡号
    public String linkTel;//        联系方式
    public String linkAddress;//    联系地址
    public long cancelStatus;//   取消预约进度
    public String cancelTime;//     取消时间
    public String cancelDesp;//     取消原因
    public String registTime;//     申请时间
    public String dateStart;// 签约开始日期
    public String dateEnd;//  签约到期时间
    public String contUrl;     //     合同地址
    public String guardianName;//   监护人姓名
    public String guardianIdCard;// 监护人身份证号码
    public long guardianRelation;//监护人关系(字典值)
    public String guardianRelationName;//监护人关系名称
    //所填团队信息
    public String teamName;//       团队名称
    public long leaderId;//主治医生
    public long registTp;    //     登记来源
    public String registUser;  //     登记用户
    //辖区医生信息
    public long userId;//     联系人ID
    public String photoUrl;      //      头       像
    public String payDeadTime;//         支付截止时间
    public String confirmDeadTime;    //     确认截止时间
    public long orgId;//     机构ID
    public String orgNames;          //      辖区机构
    public List<UserInfo> userList;//        辖区医生列表

    /**
     * Within this class only initCardNumberAndName assigns this field, while showName is also
     * assigned by getShowCard.
     */
    public String firstName;//名字的第一个字
    public String showName;//显示名字

    public String getIdCardImg() {
        return ISATApplication.emptyIfNull(idCardImg);
    }

    public String getUserAva() {
        return ISATApplication.emptyIfNull(photoUrl);
    }

    /**
     * 申请时间截取前16个字符（到分钟），长度不足时返回空串
     */
    public String getShortTime() {
        // The value needs more than 17 characters. A 19-character yyyy-MM-dd HH:mm:ss value yields
        // yyyy-MM-dd HH:mm, while null or any value of 17 characters or fewer yields the empty
        // string.
        if (registTime != null && registTime.length() > 17) {
            return registTime.substring(0, 16);
        } else {
            return "";
        }
    }

    /**
     * Masks an 18- or 15-character id card by keeping the first 12 (18) or 9 (15) and the last 2
     * characters, with the four between becoming ****. The result is also stored in showName. For
     * empty or other-length input, the current showName is returned unchanged, possibly null.
     */
    public String getShowCard() {
        if (!TextUtils.isEmpty(clientIdCard)) {
            // The last character may be X; any other non-digit leaves the value as is.
            if (clientIdCard.length() == 18)
                showName = clientIdCard.replaceAll("(\\d{12})\\d{4}(\\d[\\dXx])", "$1****$2");
            else if (clientIdCard.length() == 15) {
                // Unlike the 18-character form, both kept trailing characters must be digits. A
                // 15-character value ending in X is therefore returned as it stands.
                showName = clientIdCard.replaceAll("(\\d{9})\\d{4}(\\d{2})", "$1****$2");
            }
        }
        return showName;
    }


    /**
     * Prefers clientName: showName takes the full name and firstName takes its first character.
     * Only when the name is empty and an id card exists does it fall back to the masked card and
     * the some_one string resource. When both are empty, neither field changes.
     */
    public void initCardNumberAndName() {
        if (TextUtils.isEmpty(clientName)) {
            if (!TextUtils.isEmpty(clientIdCard)) {
                // getShowCard already stores into showName. For a card of neither 15 nor 18
                // characters it returns the old showName, so the field keeps its earlier value.
                showName = getShowCard();
                firstName = ISATApplication.getInstance().getString(R.string.some_one);
            }
        } else {
            showName = clientName;
            // substring(0, 1) cannot throw here, because this branch only runs for a non-empty
            // name.
            firstName = clientName.substring(0, 1);
        }
    }

    /**
     * Replaces an empty or null registUser with the literal 无 so callers can display the result
     * directly. The field itself is left unchanged.
     */
    public String getRegistUser() {
        if (TextUtils.isEmpty(registUser))
            return "无";
        else
            return registUser;
    }

    public void setIdCardImg(String idCardImg) {
        this.idCardImg = idCardImg;
    }

    public SignInfo() {
    }

    /**
     * This is the wire format for the whole record, and the Parcel constructor must read every
     * field in the same order. Adding or moving a field means changing both methods in step. The
     * private idCardImg and the derived firstName and showName are included.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.signId);
        dest.writeLong(this.contId);
        dest.writeLong(this.packNum);
        dest.writeString(this.contPackName);
        dest.writeTypedList(this.signPackList);
        // teamObj goes through writeParcelable and is restored with TeamInfo's class loader. A
        // null team round-trips as null.
        dest.writeParcelable(this.teamObj, flags);
        dest.writeInt(this.status);
        dest.writeLong(this.isEnd);
        dest.writeString(this.money);
        dest.writeString(this.idCardImg);
        dest.writeString(this.clientName);
        dest.writeString(this.clientSex);
        dest.writeString(this.clientNation);
        dest.writeString(this.clientBirth);
        dest.writeInt(this.clientAge);
        dest.writeString(this.clientAddress);
        dest.writeString(this.clientIdCard);
        dest.writeString(this.clientSsc);
        dest.writeString(this.linkTel);
        dest.writeString(this.linkAddress);
        dest.writeLong(this.cancelStatus);
        dest.writeString(this.cancelTime);
        dest.writeString(this.cancelDesp);
        dest.writeString(this.registTime);
        dest.writeString(this.dateStart);
        dest.writeString(this.dateEnd);
        dest.writeString(this.contUrl);
        dest.writeString(this.guardianName);
        dest.writeString(this.guardianIdCard);
        dest.writeLong(this.guardianRelation);
        dest.writeString(this.guardianRelationName);
        dest.writeString(this.teamName);
        dest.writeLong(this.leaderId);
        dest.writeLong(this.registTp);
        dest.writeString(this.registUser);
        dest.writeLong(this.userId);
        dest.writeString(this.photoUrl);
        dest.writeString(this.payDeadTime);
        dest.writeString(this.confirmDeadTime);
        dest.writeLong(this.orgId);
        dest.writeString(this.orgNames);
        // userList and signPackList are typed lists rebuilt by UserInfo.CREATOR and
        // PackInfo.CREATOR. A null list reads back as null rather than as an empty list.
        dest.writeTypedList(this.userList);
        dest.writeString(this.firstName);
        dest.writeString(this.showName);
    }

    protected SignInfo(Parcel in) {
        this.signId = in.readLong();
        this.contId = in.readLong();
        this.packNum = in.readLong();
        this.contPackName = in.readString();
        this.signPackList = in.createTypedArrayList(PackInfo.CREATOR);
        this.teamObj = in.readParcelable(TeamInfo.class.getClassLoader());
        this.status = in.readInt();
        this.isEnd = in.readLong();
        this.money = in.readString();
        this.idCardImg = in.readString();
        this.clientName = in.readString();
        this.clientSex = in.readString();
        this.clientNation = in.readString();
        this.clientBirth = in.readString();
        this.clientAge = in.readInt();
        this.clientAddress = in.readString();
        this.clientIdCard = in.readString();
        this.clientSsc = in.readString();
        this.linkTel = in.readString();
        this.linkAddress = in.readString();
        this.cancelStatus = in.readLong();
        this.cancelTime = in.readString();
        this.cancelDesp = in.readString();
        this.registTime = in.readString();
        this.dateStart = in.readString();
        this.dateEnd = in.readString();
        this.contUrl = in.readString();
        this.guardianName = in.readString();
        this.guardianIdCard = in.readString();
        this.guardianRelation = in.readLong();
        this.guardianRelationName = in.readString();
        this.teamName = in.readString();
        this.leaderId = in.readLong();
        this.registTp = in.readLong();
        this.registUser = in.readString();
        this.userId = in.readLong();
        this.photoUrl = in.readString();
        this.payDeadTime = in.readString();
        this.confirmDeadTime = in.readString();
        this.orgId = in.readLong();
        this.orgNames = in.readString();
        this.userList = in.createTypedArrayList(UserInfo.CREATOR);
        this.firstName = in.readString();
        this.showName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SignInfo> CREATOR = new Creator<SignInfo>() {
        @Override
        public SignInfo createFromParcel(Parcel source) {
            return new SignInfo(source);
        }

        @Override
        public SignInfo[] newArray(int size) {
            return new SignInfo[size];
        }
    };
}
