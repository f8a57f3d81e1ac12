package com.valdeza.ehealth.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtil {

    /** Rounds half up to the given number of decimals, e.g. 12.345f with 2 gives 12.35f. */
    public static float roundToDecimal(float value, int decimals) {
        return new BigDecimal(Float.toString(value)).setScale(decimals, RoundingMode.HALF_UP).floatValue();
    }
}
