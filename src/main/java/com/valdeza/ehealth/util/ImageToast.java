package com.valdeza.ehealth.util;

import android.content.Context;

/** Same icon toast as {@link ToastUtil#showWithIcon(Context, int, int)}. */
public class ImageToast {

    public static void show(Context context, int textRes, int iconRes) {
        ToastUtil.showWithIcon(context, textRes, iconRes);
    }
}
