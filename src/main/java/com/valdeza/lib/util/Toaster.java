package com.valdeza.lib.util;

import android.content.Context;

/** Same toast as {@link ToastUtil}, under this name. */
public class Toaster {

    public static void show(Context context, CharSequence text) {
        ToastUtil.show(context, text);
    }

    public static void show(Context context, int resId) {
        ToastUtil.show(context, resId);
    }
}
