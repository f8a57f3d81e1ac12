package com.valdeza.ehealth.model.entity.im;

/**
 * 名片对象
 */
public class ShareCard {
    public long userId;// 医生id 或者健康管家
    public String photoUrl;// 头像
    public String nameCn;// 姓名
    /**
     * Stored as long, unlike the int gender in Relation and TimUserInfo.
     */
    public long gender;// 性别 0:女、1:男、‐1:未知
    public String titlesName;// 职称
    public String departmentName;// 科室
    public String orgNames;// 医院
}
