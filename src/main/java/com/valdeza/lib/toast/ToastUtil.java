/*
 * Four static pass-throughs. Each showToast overload reaches the same call as its show twin, so
 * text and resource calls behave the same under either name.
 */
package com.valdeza.lib.toast;

import android.content.Context;

/** Same toast as {@link com.valdeza.lib.util.ToastUtil}, under this package's name. */
public class ToastUtil {

    public static void show(Context context, CharSequence text) {
        com.valdeza.lib.util.ToastUtil.show(context, text);
    }

    public static void show(Context context, int resId) {
        // The resource id is resolved to text by the target class, not here.
        com.valdeza.lib.util.ToastUtil.show(context, resId);
    }

    public static void showToast(Context context, CharSequence text) {
        com.valdeza.lib.util.ToastUtil.show(context, text);
    }

    public static void showToast(Context context, int resId) {
        com.valdeza.lib.util.ToastUtil.show(context, resId);
    }
}
