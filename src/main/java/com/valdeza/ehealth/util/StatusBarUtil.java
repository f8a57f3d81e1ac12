package com.valdeza.ehealth.util;

import android.content.Context;

public class StatusBarUtil {

    /** Height of the system status bar in px, 0 when the system does not declare one. */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
