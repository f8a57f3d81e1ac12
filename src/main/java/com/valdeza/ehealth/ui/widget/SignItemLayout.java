/*
 * A form row that builds its three children in code: a label with a minimum width, a weighted
 * EditText that fills the remaining width, and a hidden arrow. Layout attributes are then applied
 * over those children. Overriding setOnClickListener makes the input read-only and forwards its
 * taps to the row, while setValue and getValue still read and write its text. initViews must run
 * before the attributes are read, because the attributes write into the views it creates.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import android.widget.TextView;

import com.valdeza.ehealth.R;

/**
 * A form row of the signing pages: a label and an input. A row that has a click listener is a
 * chooser: its input takes no typing and a tap anywhere on the row goes to the listener.
 * Layout attributes (attrs_widgets.xml): signItemTitle, signItemHint, signItemValue,
 * signItemArrow (default false) and android:inputType.
 */
public class SignItemLayout extends LinearLayout {
    private TextView titleView;
    private EditText editText;
    private ImageView arrowView;

    public SignItemLayout(Context context) {
        this(context, null);
    }

    public SignItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must come before the attribute block, because the setters below dereference titleView
        // and editText, which stay null until initViews runs.
        initViews();
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SignItemLayout, defStyleAttr, 0);
            titleView.setText(a.getText(R.styleable.SignItemLayout_signItemTitle));
            editText.setHint(a.getText(R.styleable.SignItemLayout_signItemHint));
            editText.setText(a.getText(R.styleable.SignItemLayout_signItemValue));
            // hasValue is checked so that, without android:inputType, the EditText keeps its
            // default type instead of getting 0, the fallback passed to getInt.
            if (a.hasValue(R.styleable.SignItemLayout_android_inputType)) {
                editText.setInputType(a.getInt(R.styleable.SignItemLayout_android_inputType, 0));
            }
            if (a.getBoolean(R.styleable.SignItemLayout_signItemArrow, false)) {
                showArrow();
            }
            // The TypedArray has to be recycled once read, and no attribute may be read from it
            // after this point.
            a.recycle();
        }
    }

    private void initViews() {
        float density = getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // dp values are multiplied by density and truncated, so at density 3.0 the 50 dp minimum
        // height becomes 150 px.
        setMinimumHeight((int) (50 * density));
        // The 16 dp default horizontal padding is used only when the layout or style set no
        // padding on either side.
        if (getPaddingLeft() == 0 && getPaddingRight() == 0) {
            setPadding((int) (16 * density), 0, (int) (16 * density), 0);
        }
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        titleView = new TextView(getContext());
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // A 90 dp minimum label width makes the inputs of stacked rows line up, as long as each
        // label fits within it.
        titleView.setMinWidth((int) (90 * density));
        addView(titleView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        editText = new EditText(getContext());
        // Clearing the background removes the EditText's own underline, so the row's background
        // shows through.
        editText.setBackground(null);
        editText.setTextColor(Color.parseColor("#333333"));
        editText.setHintTextColor(Color.parseColor("#BBBBBB"));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        editText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        editText.setSingleLine(true);
        // Width 0 with weight 1 gives the input all the width left after the label and the arrow
        // are measured.
        LayoutParams editParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        editParams.leftMargin = (int) (12 * density);
        addView(editText, editParams);

        arrowView = new ImageView(getContext());
        arrowView.setImageResource(R.drawable.ic_userinfo_more);
        // GONE takes no space, and only showArrow makes the arrow visible.
        arrowView.setVisibility(GONE);
        LayoutParams arrowParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        arrowParams.leftMargin = (int) (8 * density);
        addView(arrowView, arrowParams);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        // A null listener clears the row's listener but leaves the input as an earlier non-null
        // call set it.
        if (listener != null) {
            // With focus disabled in both modes no keyboard opens and the user cannot type, but
            // the text still shows.
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
            editText.setCursorVisible(false);
            // A clickable child consumes the taps over its area, so this forwards them through
            // performClick, and a tap on the input acts like a tap on the row.
            editText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performClick();
                }
            });
        }
    }

    /**
     * Direct access, for example to add a text watcher; changes made through it apply to the row's
     * input.
     */
    public EditText getEditText() {
        return editText;
    }

    public String getValue() {
        return editText.getText().toString();
    }

    public void setValue(String value) {
        editText.setText(value);
    }

    public void setHintText(int hintRes) {
        editText.setHint(hintRes);
    }

    public void setInputType(int inputType) {
        editText.setInputType(inputType);
    }

    public void showArrow() {
        arrowView.setVisibility(VISIBLE);
    }
}
