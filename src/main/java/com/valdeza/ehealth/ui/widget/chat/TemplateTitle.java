/*
 * Builds the whole title bar in code: three children are added to one FrameLayout and placed by
 * gravity (back image at the start, title in the centre, action text at the end), so they overlap
 * instead of sharing width. The constructor reads the styled attributes once, after the children
 * exist. From then on only the title, the action text and the action's click can be changed,
 * through the three setters.
 */
package com.valdeza.ehealth.ui.widget.chat;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdeza.ehealth.R;

/**
 * A title bar: a back arrow that closes the screen, a centred title and an action text on the
 * right whose click is set with setMoreTextAction. Layout attributes (attrs_widgets.xml):
 * templateTitle, templateMoreText, templateCanBack (default true).
 */
public class TemplateTitle extends FrameLayout {
    private final TextView titleView;
    private final TextView moreView;
    private final ImageView backView;

    public TemplateTitle(Context context) {
        this(context, null);
    }

    public TemplateTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are in dp and converted with the screen density. At density 2.0, for example, the
        // padding is 28 px and the minimum height 96 px.
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (14 * density);
        // super has already applied any background given in the layout, so white is used only when
        // none was set.
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        setMinimumHeight((int) (48 * density));

        backView = new ImageView(context);
        backView.setImageResource(R.drawable.ic_toolbar_blue);
        backView.setPadding(padding, 0, padding, 0);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow closes the screen only when the view's context is an Activity
                // instance; in any other context the click does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
        addView(backView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL));

        titleView = new TextView(context);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setSingleLine();
        // The title is centred on the whole bar, not on the space between the other two views, so
        // a long single-line title can run under them.
        addView(titleView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        moreView = new TextView(context);
        moreView.setTextColor(getResources().getColor(R.color.colorPrimary));
        moreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        moreView.setGravity(Gravity.CENTER);
        moreView.setPadding(padding, 0, padding, 0);
        addView(moreView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));

        // When the view is built from code without attributes, the title and action text stay
        // empty and the back arrow stays visible.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TemplateTitle);
            titleView.setText(a.getText(R.styleable.TemplateTitle_templateTitle));
            moreView.setText(a.getText(R.styleable.TemplateTitle_templateMoreText));
            backView.setVisibility(a.getBoolean(R.styleable.TemplateTitle_templateCanBack, true) ? VISIBLE : GONE);
            // Every value is read before recycle, because the TypedArray must not be used after
            // it.
            a.recycle();
        }
    }

    public void setTitleText(CharSequence title) {
        titleView.setText(title);
    }

    public void setMoreText(CharSequence text) {
        moreView.setText(text);
    }

    public void setMoreTextAction(OnClickListener listener) {
        moreView.setOnClickListener(listener);
    }
}
