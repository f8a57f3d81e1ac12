/*
 * Formats and rounds float amounts to two decimals for display; both methods are stateless and
 * independent.
 */
package com.valdeza.ehealth.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 金额算法工具类, 包括格式化金额和金额分取整
 */
public class MoneyUtils {
    /**
     * 格式化金额显示, 保留两位小数
     */
    public static String formatMoney(float money) {
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(money);
    }

    /**
     * 四舍五入保留两位小数
     */
    public static float roundToTwoDecimals(float money) {
        // The BigDecimal holds the exact binary value of the float before HALF_UP rounding, so for
        // example 1.234f becomes 1.23.
        BigDecimal b = new BigDecimal(money);
        return b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
    }
}
