/*
 * Maps numeric sign-service codes (status, cancelStatus, doctor type and consult type) to display
 * strings, color resources and button decisions, and applies a sign operation to a SignInfo in
 * place. The status codes used here run from 1 to 4, and in most checks a nonzero cancelStatus
 * counts as canceled. Text lookups go through the application singleton, so it must exist before
 * these methods are called.
 */
package com.valdeza.ehealth.util;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.sign.SignInfo;
import com.valdeza.ehealth.model.param.SignOpRequest;
import com.valdeza.lib.crypto.DigestUtil;

/**
 * 签约服务工具类
 */

public class ServiceStatusUtils {
    /** 根据签约服务号 + 固定后缀 计算摘要 */
    public static String computeSignature(String signNo) {
        // The signature is the digest of the sign number with a fixed suffix appended; anything
        // that checks it must use the same suffix.
        return DigestUtil.digest(signNo + "eHealth!");
    }

    /**
     * 根据医生类型数字获取医生名称
     */
    public static String getDoctorTypeName(long type) {
        // Type codes other than 1, 2 and 3 return the empty string.
        String name = "";

        if (type == 1L) {
            //全科医生
            name = ISATApplication.getInstance().getString(R.string.all_depart_doc);
        } else if (type == 2L) {
            //医生
            name = ISATApplication.getInstance().getString(R.string.doctor);
        } else if (type == 3L) {
            //护士
            name = ISATApplication.getInstance().getString(R.string.nurse);
        }
        return name;
    }

    /**
     * 获取签约服务单状态
     */
    public static String getSignStatusText(long status, long cancelStatus) {
        String result = "";

        // Status 4 takes precedence over cancelStatus, so a completed record shows complete even
        // when cancelStatus is nonzero; an unknown status such as 5 with cancelStatus 0 gives "".
        if (status == 4L) {
            //已完成
            result = ISATApplication.getInstance().getString(R.string.complete);
        } else {
            //没有完成的情况
            if (cancelStatus == 0) {
                //0为未知, 则进一步判断原因
                if (status == 1L) {
                    //待支付
                    result = ISATApplication.getInstance().getString(R.string.wait_pay);
                } else if (status == 2L) {
                    //待确认
                    result = ISATApplication.getInstance().getString(R.string.unconfirm);
                } else if (status == 3L) {
                    //进行中
                    result = ISATApplication.getInstance().getString(R.string.serving);
                }
            }
            else {
                //否则为已取消
                result = ISATApplication.getInstance().getString(R.string.canceled) ;
            }
        }
        return result;
    }

    /**
     * 应用签约服务操作到签约服务实体类
     */
    public static void applySignOp(SignInfo signInfo, SignOpRequest request) {
        // The cancel description is copied for every operation type, confirmations included.
        signInfo.cancelDesp = request.desp;
        // For opType 1 (confirm), request.status 1 moves the record to status 3, and -1 ends it
        // with cancelStatus 2; any other value changes only cancelDesp. For opType 2, the record
        // ends and request.status is copied into cancelStatus. Other opTypes only set cancelDesp.
        if (request.opType == 1L) {
            //确认操作
            if (request.status == 1L) {
                //已确认
                signInfo.status = 3;
            } else if (request.status == -1L){
                //拒绝确认
                signInfo.isEnd = 1L;
                signInfo.cancelStatus = 2L;
            }
        } else if (request.opType == 2L){
            //取消操作
            signInfo.isEnd = 1L;
            signInfo.cancelStatus = request.status;
        }
    }

    /**
     * 获取签约服务单, 咨询类型
     */
    public static String getConsultTypeName(long consultType) {
        // Any code other than 1 or 2, including 0, falls through to the clinic consult text.
        if (consultType == 1L) {
            //上门咨询
            return ISATApplication.getInstance().getString(R.string.doctor_on_home);
        } else if (consultType == 2L) {
            //电话咨询
            return ISATApplication.getInstance().getString(R.string.doctor_on_phone);
        } else {
            //门诊咨询
            return ISATApplication.getInstance().getString(R.string.patient_on_hospital);
        }

    }

    /**
     * 签约服务是否可确认
     */
    public static boolean isConfirmable(long status, long cancelStatus, long hasEva) {
        // True only for statuses 1 and 2 while cancelStatus is 0.
        if (status == 1L && cancelStatus == 0L) {
            //待支付
            return true;
        }
        if (status == 2L && cancelStatus == 0L) {
            //待确认
            return true;
        }
        return false;
    }

    /**
     * 签约服务是否可以支付
     */
    public static boolean isPayable(long status, long cancelStatus, long payMoney, long hasEva) {
        if (status == 1L && cancelStatus == 0L) {
            //待支付
            return true;
        }
        // Past status 1, only status 3 with a nonzero payMoney and cancelStatus 0 is payable; for
        // example (3, 0, 0) and (2, 0, 500) both give false.
        if (status >= 2L) {
            //待确认或已确认
            if (status == 3L) {
                //已确认
                if (payMoney != 0 && cancelStatus == 0) {
                    //未支付
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 签约服务单状态显示颜色设置
     */
    public static int getSignStatusColorRes(long status, long cancelStatus) {
        // Red marks the pending statuses 1 and 2, the primary color marks 3, and grey covers
        // anything canceled, completed or unknown.
        if (cancelStatus == 0) {
            //如果咨询结单状态为未知
            if (status == 1L || status == 2L) {
                //如果为待支付或待确认状态
                return R.color.red;
            }
        }

        if (status == 3L && cancelStatus == 0) {
            //进行中
            return R.color.colorPrimary;
        }
        //其他情况则为灰色字体
        return R.color.shallow_black;
    }

    /** 是否允许确认/支付的操作按钮, 始终允许 */
    public static boolean isSignOpAllowed(long status, long cancelStatus, long hasEva) {
        return true;

    }

    /**
     * 获取操作按钮显示的文字, 待支付为 "支付", 进行中为 "联系医生"
     */
    public static int getSignActionTextRes(long status, long cancelStatus) {
        // app_name is the fallback resource when no action applies, for example status 2 or any
        // canceled record.
        int res = R.string.app_name;

        if (status == 1L && cancelStatus == 0) {
            //待支付是支付
            res = R.string.to_pay;
        }

        // Status 3 shows contact only while not canceled.
        if (status == 3L && cancelStatus == 0) {
            //已确认显示"联系医生"
            res = R.string.contact_doc;
        }
        return res;
    }

    /**
     * 获取取消按钮显示的文字, 始终为 "取消"
     */
    public static int getSignCancelTextRes(long status, long cancelStatus) {
        return R.string.cancel;
    }

}
