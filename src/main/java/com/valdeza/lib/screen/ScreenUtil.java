package com.valdeza.lib.screen;

import android.content.Context;

/** Same as {@link com.valdeza.lib.util.ScreenUtil}, under this package's name. */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return com.valdeza.lib.util.ScreenUtil.getScreenWidth(context);
    }
}
