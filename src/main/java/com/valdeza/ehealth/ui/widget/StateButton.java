/*
 * Replaces the button's background with a StateListDrawable of three rounded rectangles chosen by
 * the enabled and pressed states. The colours and corner radius come from layout attributes, with
 * colour resources and fixed values as defaults. Every constructor calls init, so the background
 * is built once at creation, and any later setBackground replaces it.
 */
package com.valdeza.ehealth.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.Gravity;

import com.valdeza.ehealth.R;

/**
 * A flat button with a rounded background whose colour follows its state: normal, pressed and
 * disabled. Layout attributes (attrs_widgets.xml): stateNormalColor, statePressedColor,
 * stateDisabledColor, stateRadius. Without them it uses the app's primary colour.
 */
public class StateButton extends AppCompatButton {

    public StateButton(Context context) {
        super(context);
        init(null, 0);
    }

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public StateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    private void init(AttributeSet attrs, int defStyleAttr) {
        Context context = getContext();
        int normal = getResources().getColor(R.color.colorPrimary);
        int pressed = getResources().getColor(R.color.colorPrimaryDark);
        int disabled = Color.parseColor("#CCCCCC");
        // The default radius is 4 dp in px; at density 2.0 that is 8 px.
        float radius = 4 * getResources().getDisplayMetrics().density;
        if (attrs != null) {
            // Each getter returns the default passed to it when the attribute is absent, so
            // attributes override only what they set.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StateButton, defStyleAttr, 0);
            normal = a.getColor(R.styleable.StateButton_stateNormalColor, normal);
            pressed = a.getColor(R.styleable.StateButton_statePressedColor, pressed);
            disabled = a.getColor(R.styleable.StateButton_stateDisabledColor, disabled);
            radius = a.getDimension(R.styleable.StateButton_stateRadius, radius);
            a.recycle();
        }
        StateListDrawable background = new StateListDrawable();
        // StateListDrawable uses the first entry whose states match, so order matters. The minus
        // sign means "not enabled", which makes a pressed, disabled button still show the disabled
        // colour. The empty set last matches everything else.
        background.addState(new int[]{-android.R.attr.state_enabled}, shape(disabled, radius));
        background.addState(new int[]{android.R.attr.state_pressed}, shape(pressed, radius));
        background.addState(new int[]{}, shape(normal, radius));
        setBackground(background);
        setGravity(Gravity.CENTER);
    }

    /**
     * A new drawable is made for each state so each keeps its own colour; one shared instance
     * would show the same colour in all three states.
     */
    private static GradientDrawable shape(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
