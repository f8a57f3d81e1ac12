package com.valdeza.ehealth.model.entity.doctor;

import com.valdeza.ehealth.model.entity.user.UserInfo;

/**
 * 问诊医生信息
 */
public class InquiryDoctor {

    //问诊单状态
    public long status;

    //用户信息
    public UserInfo userObj;
}
