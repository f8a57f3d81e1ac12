package com.valdeza.ehealth.util;

import android.content.Context;

/**
 * dp to px. dpToPx, dip2px and dipToPx are the same conversion under the names callers use.
 */
public class DensityUtil {

    /** Rounds to the nearest pixel, e.g. 10dp at density 1.5 gives 15px. */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dp2px(context, dp);
    }
}
