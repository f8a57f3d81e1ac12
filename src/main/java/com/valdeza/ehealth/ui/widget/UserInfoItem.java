/*
 * A read-only settings row: it builds a title, a weighted value text and an arrow in code, then
 * fills them from layout attributes. Children declared inside the tag in XML are added after the
 * constructor and would follow the arrow. onFinishInflate moves the arrow back to the end, so
 * those children sit between the value and the arrow. getValue returns only real text, never the
 * hint.
 */
package com.valdeza.ehealth.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdeza.ehealth.R;

/**
 * A settings-style row: a title on the left, the value on the right and an optional arrow.
 * Layout attributes (attrs_widgets.xml): userInfoTitle, userInfoValue, userInfoHint,
 * userInfoArrow (default true). Children given in the layout sit between the value and the arrow.
 */
public class UserInfoItem extends LinearLayout {
    private TextView titleView;
    private TextView valueView;
    private ImageView arrowView;

    public UserInfoItem(Context context) {
        this(context, null);
    }

    public UserInfoItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserInfoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must run before the attribute block, because it creates the views the setters below
        // write to.
        initViews();
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UserInfoItem, defStyleAttr, 0);
            titleView.setText(a.getText(R.styleable.UserInfoItem_userInfoTitle));
            valueView.setText(a.getText(R.styleable.UserInfoItem_userInfoValue));
            valueView.setHint(a.getText(R.styleable.UserInfoItem_userInfoHint));
            // When attrs is null this line never runs, but the arrow is still visible, because
            // initViews creates it VISIBLE.
            setHasArrow(a.getBoolean(R.styleable.UserInfoItem_userInfoArrow, true));
            a.recycle();
        }
    }

    private void initViews() {
        float density = getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight((int) (50 * density));
        // The 16 dp default is used only when neither horizontal side has padding from the layout
        // or style.
        if (getPaddingLeft() == 0 && getPaddingRight() == 0) {
            setPadding((int) (16 * density), 0, (int) (16 * density), 0);
        }
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        titleView = new TextView(getContext());
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(titleView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        valueView = new TextView(getContext());
        valueView.setTextColor(Color.parseColor("#999999"));
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        valueView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        valueView.setSingleLine(true);
        // Width 0 with weight 1 gives the value the space left after the title, the arrow and any
        // extra children, and its end gravity pushes the text toward the arrow.
        LayoutParams valueParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        valueParams.leftMargin = (int) (16 * density);
        addView(valueView, valueParams);

        arrowView = new ImageView(getContext());
        arrowView.setImageResource(R.drawable.ic_userinfo_more);
        LayoutParams arrowParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        arrowParams.leftMargin = (int) (8 * density);
        addView(arrowView, arrowParams);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children from the layout were added after the arrow; the arrow goes back to the end.
        if (getChildAt(getChildCount() - 1) != arrowView) {
            removeView(arrowView);
            // The arrow keeps its LayoutParams through removeView, so its 8 dp left margin
            // survives the re-add.
            addView(arrowView);
        }
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setValue(String value) {
        valueView.setText(value);
    }

    /** The value shown, "" when there is none (a hint is not a value). */
    public String getValue() {
        return valueView.getText().toString();
    }

    public void setValueHint(int hintRes) {
        valueView.setHint(hintRes);
    }

    public void setHasArrow(boolean hasArrow) {
        // GONE rather than INVISIBLE, so a hidden arrow gives its width to the value.
        arrowView.setVisibility(hasArrow ? View.VISIBLE : View.GONE);
    }
}
