/*
 * Helpers for showing family members and for handling service orders. describeFamilyMember and
 * getAgeText prefer an age derived from an ID card that passes IdCardValidator and fall back to
 * the stored birth string; describeFamilyMember also prefers the validator's gender. The order
 * helpers map status, cancelStatus and isEva codes to text, colors and button choices.
 * applyOrderOp changes an order in place, and startServicePayment packs a PayRequest into a Bundle
 * and opens PayFragment.
 */
package com.valdeza.ehealth.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.family.FamilyInfo;
import com.valdeza.ehealth.model.entity.order.ServiceOrder;
import com.valdeza.ehealth.model.param.PayRequest;
import com.valdeza.ehealth.model.param.ServiceOrderOpRequest;
import com.valdeza.ehealth.ui.fragment2.PayFragment;

/**
 * 服务相关校验类
 */
public class ServiceUtils {

    /**
     * 获取患者列表的描述, 包括患者姓名, 年龄, 性别
     */
    public static String describeFamilyMember(FamilyInfo user) {
        // The result has the form "name 35岁 gender"; if neither the ID card nor the birth field
        // gives an age, that segment is left out. The space before gender is always added, so an
        // unknown gender leaves a trailing space.
        StringBuilder sb = new StringBuilder();
        sb.append(user.name);
        String birth = user.birth;
        String idCard = user.idCard;
        String gender = "";
        //检验身份证是否合法
        IdCardValidator idCardValidator = new IdCardValidator();
        String idValidateResult = idCardValidator.validate(idCard);
        // Only an exact "YES" from the validator counts; any other message makes the method fall
        // back to the birth field.
        if (idValidateResult .equals("YES")) {
            sb.append(" " + HealthUtil.getAgeFromBirthday(idCardValidator.getBirthday()) + "岁");
            gender = idCardValidator.gender;
        } else if (!TextUtils.isEmpty(birth)) {
            sb.append(" " + HealthUtil.getAgeFromBirthday(birth) + "岁");
        }
        // The stored gender code is used only when the ID card gave no gender.
        if (TextUtils.isEmpty(gender)) {
            gender = getGenderName(user.gender);
        }
        sb.append(" " + gender);

        return sb.toString();
    }

    /**
     * 获取患者年龄
     */
    public static String getAgeText(FamilyInfo info) {
        String result = "";
        // A null info gives an empty string instead of an exception.
        if (info == null) {
            return result;
        }
        String birth = info.birth;
        String idCard = info.idCard;
        IdCardValidator idCardValidator = new IdCardValidator();
        String idValidateResult = idCardValidator.validate(idCard);
        if (idValidateResult .equals("YES")) {
            result = HealthUtil.getAgeFromBirthday(idCardValidator.getBirthday()) + "岁";
        } else if (!TextUtils.isEmpty(birth)) {
            result = HealthUtil.getAgeFromBirthday(birth) + "岁";
        }
        return result;
    }

    public static int getGenderIconRes(FamilyInfo info) {
        // 0 means no icon; it is returned for a null info and for gender codes other than 1 and 0.
        int genderIcon = 0;
        if (info == null) {
            return genderIcon;
        }
        if (info.gender == 1) {
            genderIcon = R.drawable.ic_male;
        } else if (info.gender == 0) {
            genderIcon = R.drawable.ic_female;
        }
        return genderIcon;

    }

    /**
     * 根据性别数值获取性别描述
     */
    private static String getGenderName(int gender) {
        if (gender == 1) {
            return ISATApplication.getInstance().getString(R.string.man);
        }
        else if (gender == 0) {
            return ISATApplication.getInstance().getString(R.string.women);
        }
        // Gender codes other than 1 and 0 give the empty string.
        return "";
    }

    /**
     * 获取ListView的Item颜色, 不同的颜色作为服务套餐的区分色
     * @return 返回一个颜色的16进制
     */
    public static String getColorByIndex(int pos) {
        String color = "";
        // Positions cycle through three colors, so 0, 3 and 6 share the first and 4 gets the
        // second. Java's % keeps the sign of a negative pos, so negative positions always land in
        // the default case.
        switch (pos % 3) {
            case 0:
                color = "#FF001F";
                break;
            case 1:
                color = "#0093FF";
                break;
            default:
                color = "#00B48C";
                break;
        }
        return color;
    }

    /** 获取服务订单状态文字描述 */
    public static String getOrderStatusText(long status, long cancelStatus) {
        String result = "";
        //状态为4或5时显示已完成
        if (status == 4L || status == 5L) {
            result = ISATApplication.getInstance().getString(R.string.complete);
        } else {
            if (cancelStatus == 0) {
                if (status == 1L) {
                    result = ISATApplication.getInstance().getString(R.string.unpay);
                } else if (status == 2L) {
                    result = ISATApplication.getInstance().getString(R.string.unconfirm);
                } else if (status == 3L) {
                    result = ISATApplication.getInstance().getString(R.string.serving);
                }
            }
            else {
                result = ISATApplication.getInstance().getString(R.string.canceled) ;
            }
        }
        return result;
    }

    /**
     * 应用服务订单操作到服务订单本身
     */
    public static void applyOrderOp(ServiceOrder order, ServiceOrderOpRequest request) {
        // request.status 1 moves the order to status 3, and 2 moves it to 4 and ends it. Any other
        // value ends it with cancelStatus 1 and leaves status unchanged.
        if (request.status == 1L) {
            order.status = 3;
        } else if (request.status == 2L){
            order.status = 4;
            order.isEnd = 1L;
        } else {
            //cancel
            order.isEnd = 1L;
            order.cancelStatus = 1L;
        }
    }

    /**
     * 开始支付医生的套餐服务
     * @param busiId  服务订单id,
     * @param money   服务订单支付金额
     * @param ctx     界面上下文
     */
    public static void startServicePayment(long servId, long orgId, String money, long busiId, String docName, String beDocName, String prefWorkTimeDesp, long servType, Context ctx) {
        PayRequest request = new PayRequest();
        request.servId = servId;
        request.servType = servType;
        // The user id is read from the login state at call time; busiType and the Bundle "type"
        // value are fixed codes passed through unchanged.
        request.userId = ISATApplication.getLoginUserId();
        request.orgId = orgId;
        request.money = money;
        request.busiId = busiId;
        request.busiType = 1000112L;
        request.desp = ISATApplication.getInstance().getString(R.string.special_service_packet);
        Bundle intentArgs = new Bundle();
        // These Bundle keys must match the ones PayFragment reads. Note that beDocName is stored
        // under "orderName" and prefWorkTimeDesp under "payDeadline".
        intentArgs.putParcelable("request", request);
        intentArgs.putInt("type", 8106105);
        intentArgs.putString("docName", docName);
        intentArgs.putString("orderName", beDocName);
        intentArgs.putString("payDeadline", prefWorkTimeDesp);

        //去支付页面
        ActivityLauncher.startCommonPageWithBundle(ctx, PayFragment.class.getName(), intentArgs);
    }

    /**
     * 获取服务套餐ICON
     */
    public static int getPackIconRes(long servType) {
        // 2009101 maps to the personal icon and 2009102 to the team icon; every other code,
        // including 2009103, gets the org icon.
        if (servType == 2009101L) {
            return R.drawable.ic_pack_personal;
        } else if (servType == 2009102L){
            return R.drawable.ic_pack_team;
        } else {
            return R.drawable.ic_pack_org;
        }
    }

    /**
     * 判断服务订单是否可以取消或删除
     */
    public static boolean canOperateOrder(long status, long cancelStatus, long isEva) {
        boolean result = false;

        // An order at status 4 or higher qualifies only while isEva is 0, and below 4 any order
        // with cancelStatus 0 qualifies; for example (4, 0, 1) and (2, 1, 0) both give false.
        if (status >= 4L) {
            //已完成
            if (isEva == 0L) {
                result = true;
            }
        } else {
            if (cancelStatus == 0L) {
                //状态为"待支付", "待确认", "进行中"
                result = true;
            }
        }
        return result;
    }

    /**
     * 获取服务套餐的服务类型, 如:个人服务, 团队服务
     */
    public static int getServiceTypeNameRes(long servType) {
        // Unknown codes default to the same resource as 2009101.
        int resId = R.string.service_doc_name;
        if (servType == 2009101L) {
            resId = R.string.service_doc_name;
        } else if (servType == 2009102L) {
            resId = R.string.service_team;
        } else if (servType == 2009103L) {
            resId = R.string.service_org;
        }  else if (servType == 2009104L) {
            resId = R.string.service_dept;
        }
        return resId;
    }

    /**
     * 服务订单状态颜色区分
     */
    public static int getOrderStatusColorRes(long status, long cancelStatus) {
        if (cancelStatus == 0L) {
            //如果咨询结单状态为未知
            if (status == 1L || status == 2L) {
                //如果为待支付或待确认状态
                return R.color.red;
            }
        }

        if (status == 3L && cancelStatus == 0L) {
            //进行中
            return R.color.colorPrimary;
        }
        //其他情况则为灰色字体
        return R.color.shallow_black;
    }

    /** 是否有可点击的操作: 支付, 联系医生或评价 */
    public static boolean isOrderActionable(long status, long cancelStatus, long isEva) {
        if (status == 1L && cancelStatus == 0L) {
            //待支付
            return true;
        }
        // Status 3 returns true whatever cancelStatus is, status 4 only when isEva is 0, and
        // status 5 and above never.
        if (status >= 2L) {
            //待确认或已确认
            if (status == 3L) {
                //已确认
                return true;
            }
            if (status == 4L) {
                //已完成
                if (isEva == 0L) {
                    //未评价
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 获取服务订单servType 用于展示带有1, 2, 3字样的服务类型文字
     */
    public static int getServiceTypeNameResSimple(long servType) {
        // Same mapping as getServiceTypeNameRes except that 2009104 falls back to the default
        // resource.
        int resId = R.string.service_doc_name;
        if (servType == 2009101L) {
            resId = R.string.service_doc_name;
        } else if (servType == 2009102L) {
            resId = R.string.service_team;
        } else if (servType == 2009103L) {
            resId = R.string.service_org;
        }
        return resId;
    }

    /**
     * isEva 不大于 0 时返回 true
     */
    public static boolean isOrderCountZero(long status, long cancelStatus, long isEva) {
        // For example, isEva 0 or -1 gives true and 1 gives false, for any status.
        return isEva <= 0L;
    }


    /**
     * 获取订单操作按钮文字, 待付款执行 "支付", 进行中执行 "联系医生" 动作, 已完成未评价执行 "评价" 动作
     */
    public static int getOrderActionTextRes(long status, long cancelStatus, long isEva) {
        // The status checks don't overlap, so at most one assignment applies. The result differs
        // from the app_name fallback exactly when isOrderActionable returns true.
        int actionRes = R.string.app_name;
        if (status == 1L && cancelStatus == 0L) {
            //待支付
            actionRes = R.string.to_pay;
        }
        if (status >= 2L) {
            //待确认或已确认
            if (status == 3L) {
                //已确认
                actionRes = R.string.contact_doc;
            }
            if (status == 4L) {
                //已完成
                if (isEva == 0L) {
                    //未评价
                    actionRes = R.string.eva;
                }
            }
        }
        return actionRes;
    }

    /** 是否可以取消功能按钮, 待支付, 待确认的状态才可取消 */
    public static boolean isOrderCancelable(long status, long cancelStatus) {
        boolean cancelable = false;
        // Only statuses 1 and 2 with cancelStatus 0 qualify, which are the same cases where
        // getOrderCancelTextRes returns the cancel text.
        if (status == 1L && cancelStatus == 0L) {
            //待支付
            cancelable = true;
        }
        if (status == 2L && cancelStatus == 0L) {
            //待确认
            cancelable = true;
        }
        return cancelable;

    }

    /** 获取服务订单的取消订单文字, 待支付, 待确认为 "取消" */
    public static int getOrderCancelTextRes(long status, long cancelStatus) {
        int actionRes = R.string.app_name;

        if (status == 1L && cancelStatus == 0L) {
            //待支付
            actionRes = R.string.cancel;
        }

        if (status == 2L && cancelStatus == 0L) {
            //待确认
            actionRes = R.string.cancel;
        }
        return actionRes;
    }
}
