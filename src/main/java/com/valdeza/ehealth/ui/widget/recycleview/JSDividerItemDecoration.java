package com.valdeza.ehealth.ui.widget.recycleview;

import android.content.Context;

/**
 * The same divider as {@link DividerItemDecoration} under a second name.
 */
public class JSDividerItemDecoration extends DividerItemDecoration {

    public JSDividerItemDecoration(int colorRes, Context context, int heightRes, int paddingRes) {
        super(colorRes, context, heightRes, paddingRes);
    }
}
