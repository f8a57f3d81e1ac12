/*
 * Pairs a team with a status value and has no behaviour of its own.
 */
package com.valdeza.ehealth.model.entity.sign;

/**
 * 问诊团队
 */

public class InquiryTeam {
    public long status;// 申请状态
    public TeamInfo teamObj;

}
