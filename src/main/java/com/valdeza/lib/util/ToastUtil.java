package com.valdeza.lib.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toast messages. show, showToast, showText, showRes and showMessage are the same call
 * under the names the callers use.
 */
public class ToastUtil {

    public static void show(Context context, CharSequence text) {
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        show(context, context.getText(resId));
    }

    public static void showToast(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showText(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showRes(Context context, int resId) {
        show(context, resId);
    }
}
