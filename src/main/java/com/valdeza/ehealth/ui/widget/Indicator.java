/*
 * Shows one dot per page of a ViewPager in a centered row and highlights the dot for the selected
 * page. setViewPager needs a pager whose adapter is already set; it builds the row from the
 * adapter's page count and then follows page selections through the listener callbacks.
 */
package com.valdeza.ehealth.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valdeza.ehealth.R;

public class Indicator extends RelativeLayout implements ViewPager.OnPageChangeListener {
    ViewPager pager;
    int pageCount;
    LinearLayout dotContainer;
    int dotSize;

    public Indicator(Context context) {
        super(context);
        init();
    }

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Indicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        // This one dimension sets each dot's width, height and right-hand gap; at 10 px, three
        // dots take 60 px including the trailing gap.
        dotSize = getResources().getDimensionPixelOffset(R.dimen.divider_5);
        dotContainer = new LinearLayout(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dotContainer.setLayoutParams(params);
        // The rule is added after setLayoutParams and still applies, because it changes the same
        // params object.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(dotContainer);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Every listener already on the pager is removed, so other listeners must be added after
        // this call.
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(this);
        PagerAdapter adapter = pager.getAdapter();
        // The dot count is read once; after the adapter's count changes, setViewPager has to be
        // called again.
        createDots(adapter.getCount());
    }

    private void createDots(int count) {
        pageCount = count;
        dotContainer.removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
            params.rightMargin = dotSize;
            // The first dot starts highlighted, whatever page the pager currently shows.
            if (i == 0)
                image.setImageResource(R.drawable.gray_radius);
            else
                image.setImageResource(R.drawable.shallow_gray_radius);
            dotContainer.addView(image, params);
        }
    }

    /**
     * Dots change only when a page is selected, not while it is being dragged.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    public void onPageSelected(int position) {
        selectDot(position);
    }

    public void selectDot(int position) {
        // A position beyond the dot count leaves every dot unhighlighted.
        for (int i = 0; i < dotContainer.getChildCount(); i++) {
            ImageView child = (ImageView) dotContainer.getChildAt(i);
            if (i != position)
                child.setImageResource(R.drawable.shallow_gray_radius);
            else
                child.setImageResource(R.drawable.gray_radius);
        }
    }

    public void onPageScrollStateChanged(int state) {

    }
}
