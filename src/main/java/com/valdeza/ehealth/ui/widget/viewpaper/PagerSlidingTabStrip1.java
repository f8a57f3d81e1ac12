/*
 * Keeps a row of page titles in step with a ViewPager. setViewPager attaches pageListener and
 * adapterObserver and then calls notifyDataSetChanged, which builds one title per page.
 * notifyDataSetChanged needs setViewPager to have run first, because it reads both pager and
 * adapter. While a page is being swiped, onPageScrolled stores currentPosition and currentOffset,
 * which drive the scrolling and the underline. onPageSelected stores selectedPosition, which
 * drives the title colours.
 */
package com.valdeza.ehealth.ui.widget.viewpaper;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdeza.ehealth.R;

/**
 * Tab titles above a ViewPager: one TextView per page (the page titles) in a LinearLayout, the
 * strip's only child (getChildAt(0)). The selected title is highlighted and underlined, the
 * underline follows the swipe, and tapping a title shows its page. The row scrolls sideways when
 * the titles do not fit; when they do, they share the width. Binding again (setViewPager) or a
 * change of the pager's adapter rebuilds the titles.
 */
public class PagerSlidingTabStrip1 extends HorizontalScrollView {
    private final LinearLayout tabsContainer;
    private ViewPager pager;
    private PagerAdapter adapter;
    /**
     * Page at the left of the swipe; with currentOffset, the fraction from 0 to 1 toward the next
     * page.
     */
    private int currentPosition;
    private float currentOffset;
    /**
     * Kept apart from currentPosition, so colours change only when a page is selected while the
     * underline moves with the finger.
     */
    private int selectedPosition;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private final int tabPadding;
    private int textColor = Color.parseColor("#666666");
    /**
     * Also the underline colour (set in the constructor).
     */
    private int selectedTextColor;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentOffset = positionOffset;
            scrollToTab(position, positionOffset);
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            selectedPosition = position;
            updateTabStyles();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Rebuilds the titles whenever the adapter reports a change.
     */
    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    public PagerSlidingTabStrip1(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stretches tabsContainer to the strip's width when the titles are narrower, so their
        // weights can share the spare space.
        setFillViewport(true);
        // Without this the strip would not get its onDraw call and the underline would never be
        // drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        float density = getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (2 * density);
        tabPadding = (int) (14 * density);
        selectedTextColor = ContextCompat.getColor(context, R.color.colorPrimary);
        indicatorPaint.setColor(selectedTextColor);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        // Detaches from the previous pager and adapter, so a second bind leaves no old listener
        // calling into this strip.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        if (adapter != null) {
            adapter.unregisterDataSetObserver(adapterObserver);
        }
        this.pager = pager;
        adapter = pager.getAdapter();
        if (adapter == null) {
            // Thrown after the old listeners are removed, so the strip is then bound to nothing.
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        adapter.registerDataSetObserver(adapterObserver);
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /** Rebuilds the titles from the pager's adapter. */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title);
        }
        currentPosition = selectedPosition = pager.getCurrentItem();
        currentOffset = 0;
        updateTabStyles();
        // Posted because the new titles are not laid out yet, so their left edge and width would
        // read as 0 now.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToTab(currentPosition, 0);
            }
        });
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each listener keeps its own final position; selecting the page then fires
                // onPageSelected, which restyles the titles.
                pager.setCurrentItem(position);
            }
        });
        // The spare width of the strip is shared out among the titles.
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View child = tabsContainer.getChildAt(i);
            if (child instanceof TextView) {
                TextView tab = (TextView) child;
                tab.setTextColor(i == selectedPosition ? selectedTextColor : textColor);
                tab.setSelected(i == selectedPosition);
            }
        }
        invalidate();
    }

    private void scrollToTab(int position, float offset) {
        // Skips an empty row and pages beyond the titles that exist.
        if (tabsContainer.getChildCount() == 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        View tab = tabsContainer.getChildAt(position);
        // Centres the tab, moved along by the swipe. Example: strip 400 wide, tab left 300 and
        // width 100, offset 0.5 gives 300 + 50 - 150 = 200. Math.max keeps the first tabs from
        // asking for a negative scroll.
        int target = tab.getLeft() + (int) (tab.getWidth() * offset) - (getWidth() - tab.getWidth()) / 2;
        scrollTo(Math.max(0, target), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabsContainer.getChildCount() == 0 || currentPosition >= tabsContainer.getChildCount()) {
            return;
        }
        View tab = tabsContainer.getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // Slides both edges toward the next tab. Example: tab 0 to 100, next tab 100 to 220,
        // offset 0.5 gives 50 to 160.
        if (currentOffset > 0 && currentPosition + 1 < tabsContainer.getChildCount()) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        // A quarter cut from each side leaves the underline under the middle half, e.g. width 110
        // gives an inset of 27.5.
        float inset = (right - left) / 4;
        int height = getHeight();
        // Drawn along the strip's bottom edge, indicatorHeight (2dp) tall.
        canvas.drawRect(left + inset, height - indicatorHeight, right - inset, height, indicatorPaint);
    }
}
