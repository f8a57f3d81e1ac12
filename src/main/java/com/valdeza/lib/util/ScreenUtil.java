package com.valdeza.lib.util;

import android.content.Context;

import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.ehealth.util.SystemUtil;

/** Screen size and dp conversion; hands on to the app's SystemUtil and DensityUtil. */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return SystemUtil.getScreenWidth(context);
    }

    public static int dip2px(Context context, float dp) {
        return DensityUtil.dp2px(context, dp);
    }
}
