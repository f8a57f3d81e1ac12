/*
 * Four static pass-throughs: show and showToast take a resource id, while showText and showMessage
 * take text. All of them reach ToastUtil's short toast.
 */
package com.valdeza.lib.util;

import android.content.Context;

/** Same toast as {@link ToastUtil}, under the names its callers use. */
public class ToastHelper {

    public static void show(Context context, int resId) {
        // The resource id is turned into text inside ToastUtil.
        ToastUtil.show(context, resId);
    }

    public static void showToast(Context context, int resId) {
        ToastUtil.show(context, resId);
    }

    public static void showText(Context context, CharSequence text) {
        ToastUtil.show(context, text);
    }

    public static void showMessage(Context context, CharSequence text) {
        ToastUtil.show(context, text);
    }
}
