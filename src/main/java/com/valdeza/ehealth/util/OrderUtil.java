/*
 * Turns order and user fields into display text and flags. Status codes become localized status
 * and action labels, numeric strings become 0 or 1, a fund list is searched by type, and user
 * levels are compared with thresholds. All strings come from the application instance's resources.
 */
package com.valdeza.ehealth.util;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.order.Fund;

import java.util.List;

/**
 * @ClassName: OrderUtil
 */
public class OrderUtil {

    /**
     * The complete label stays when no branch matches. Statuses "4" and "5" are complete whatever
     * the other fields hold. With payId 0, "1", "2" and "3" map to unpay, unconfirm and advicing,
     * and service code 2000103 turns "3" into sign_success. A nonzero payId shows has_cancel
     * whenever cancelFlag is positive and otherwise uses the complete-prefixed labels, so status
     * "2" with payId 5 and cancelFlag 0 gives complete_unAccept.
     */
    public static String getOrderStatusText(String status, long cancelFlag, long payId, long serviceCode) {
        String orderStatus = ISATApplication.getInstance().getString(R.string.complete);
        if (status.equals("4") || status.equals("5")) {
            orderStatus = ISATApplication.getInstance().getString(R.string.complete);
        } else if (payId == 0) {
            if (status.equals("1")) {
                orderStatus = ISATApplication.getInstance().getString(R.string.unpay);
            } else if (status.equals("2")) {
                orderStatus = ISATApplication.getInstance().getString(R.string.unconfirm);
            } else if (status.equals("3")) {
                if (serviceCode == 2000103L) {
                    orderStatus = ISATApplication.getInstance().getString(R.string.sign_success);
                } else {
                    orderStatus = ISATApplication.getInstance().getString(R.string.advicing);
                }

            }
        } else {

            if (cancelFlag > 0) {
                orderStatus = ISATApplication.getInstance().getString(R.string.has_cancel);
            } else {
                if (status.equals("1")) {
                    orderStatus = ISATApplication.getInstance().getString(R.string.complete_unpay);
                } else if (status.equals("2")) {
                    orderStatus = ISATApplication.getInstance().getString(R.string.complete_unAccept);
                } else if (status.equals("3")) {
                    orderStatus = ISATApplication.getInstance().getString(R.string.complete);
                }

            }
        }

        return orderStatus;
    }

    public static String getOrderActionText(String status) {

        // Statuses outside "1" to "5" give an empty string.
        String orderStatus = "";

        if (status.equals("1")) {
            orderStatus = ISATApplication.getInstance().getString(R.string.to_pay);
        } else if (status.equals("2")) {
            orderStatus = ISATApplication.getInstance().getString(R.string.cancel_order);
        } else if (status.equals("3")) {
            orderStatus = ISATApplication.getInstance().getString(R.string.contact_doc);
        } else if (status.equals("4")) {
            orderStatus = ISATApplication.getInstance().getString(R.string.comment_doc);
        } else if (status.equals("5")) {
            orderStatus = ISATApplication.getInstance().getString(R.string.see_comment);
        }

        return orderStatus;
    }

    public static long parsePositiveFlag(String param) {

        try {

            // Any parse failure, null input included, lands in the catch and gives 0; "2.5" gives
            // 1, while "0", "-3" and "NaN" give 0.
            float temp = Float.valueOf(param);
            if (temp > 0) {
                return 1;
            }
        } catch (Exception e) {

        }


        return 0;
    }

    public static Fund findSpecialFund(List<Fund> orderInfos) {
        Fund orderInfo = null;
        // A null or empty list, or one with no fundType 8103100, returns null.
        if (orderInfos != null && orderInfos.size() > 0) {
            // the last matching fund wins
            for (Fund info : orderInfos) {
                if (info.fundType == 8103100) {
                    orderInfo = info;
                }
            }
        }

        return orderInfo;

    }

    /**
     * Level 2 passes this check but not isLevelThreeOrHigher; the three checks differ only in
     * their threshold.
     */
    public static boolean isLevelTwoOrHigher(int userLevel) {
        if (userLevel >= 2) {
            return true;
        }

        return false;
    }

    public static boolean isLevelThreeOrHigher(int userLevel) {
        if (userLevel >= 3) {
            return true;
        }

        return false;
    }

    public static boolean isLevelFourOrHigher(int userLevel) {
        if (userLevel >= 4) {
            return true;
        }

        return false;
    }
}
