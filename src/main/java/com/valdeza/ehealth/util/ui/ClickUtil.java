package com.valdeza.ehealth.util.ui;

import android.view.View;

/** Same repeated-tap filter as {@link ViewClickUtil}. */
public class ClickUtil {

    public static void setOnClickListener(View view, View.OnClickListener listener) {
        ViewClickUtil.setOnClickListener(view, listener);
    }
}
