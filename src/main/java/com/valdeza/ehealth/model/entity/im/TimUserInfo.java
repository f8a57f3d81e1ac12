/*
 * Holds IM profile details: an action code, a photo, a name, a gender and a user type. They are
 * filled all at once by the full constructor, or field by field after the empty one.
 */
package com.valdeza.ehealth.model.entity.im;

/**
 * 即时通讯资料信息
 */
public class TimUserInfo {

    public int userAction;
    public String photoUrl;// 头像
    public String name;// 姓名
    public int gender;// 性别
    public long sysType;// 用户类型

    public TimUserInfo(int userAction, String photoUrl, String name, int gender, long sysType) {
        this.userAction = userAction;
        this.photoUrl = photoUrl;
        this.name = name;
        this.gender = gender;
        this.sysType = sysType;
    }

    /**
     * Leaves the numbers at 0 and the strings null.
     */
    public TimUserInfo() {
    }
}
