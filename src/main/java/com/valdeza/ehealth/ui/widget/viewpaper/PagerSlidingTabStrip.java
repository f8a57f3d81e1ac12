package com.valdeza.ehealth.ui.widget.viewpaper;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same tab strip as {@link PagerSlidingTabStrip1} under a second name.
 */
public class PagerSlidingTabStrip extends PagerSlidingTabStrip1 {

    public PagerSlidingTabStrip(Context context) {
        super(context);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
