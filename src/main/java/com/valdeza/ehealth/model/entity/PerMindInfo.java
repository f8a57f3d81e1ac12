package com.valdeza.ehealth.model.entity;

import android.text.TextUtils;

import com.valdeza.ehealth.model.entity.doctor.Dynamic;

/**
 *
 * @ClassName: PerMindInfo
 * @Description:（保存患者的专家团信息，包含患者信息，专家信息）
 */
public class PerMindInfo implements Dynamic {

    /**
     * Mirrors a patient's expert-team record. It implements Dynamic so callers can read the doctor
     * through getDoctorId.
     */
    public long deptId;
    public String deptName;
    public String drName;
    public String drPhotoUrl;
    public long mindId;
    public long mindType;
    public String mindTypeName;
    public long orgId;
    public long status;
    public String timeCommit;
    public String titlesName;
    public long userId;
    public String userName;
    public String userPhotoUrl;
    public String orgNames;//	机构名称
    public String mindMoney;//	支付金额

    public String mindDesp;//	疾病描述
    public String nickName;
    public int drGender;//	性别

    public long drId;

    public PerMindInfo() {
        super();
    }
    /**
     * Only strings longer than 16 chars are cut to their first 16; for a 19-char value that drops
     * the last 3. A null or empty value gives ""; a 16-char-or-shorter value is returned as is.
     */
    public String getShortTime(){
        if(TextUtils.isEmpty(timeCommit))
            return "";
        if(timeCommit.length()>16)
            return timeCommit.substring(0,16);
        else
            return timeCommit;
    }

    private String officeTypeName;

    public String getOfficeTypeName() {
        // "无级别" is treated like a missing value, so callers never show it.
        if(TextUtils.isEmpty(officeTypeName) || officeTypeName.equals("无级别"))
            return "";
        return officeTypeName;
    }

    public void setOfficeTypeName(String officeTypeName) {
        this.officeTypeName = officeTypeName;
    }
    /**
     * Dynamic reads the doctor from drId.
     */
    @Override
    public long getDoctorId() {
        return drId;
    }
}
