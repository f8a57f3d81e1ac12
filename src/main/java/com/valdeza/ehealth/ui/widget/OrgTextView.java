/*
 * Shows an organisation name with an optional trailing check mark. setIsOk rebuilds the mark from
 * the view's current text size and puts it in the end compound slot. Any value other than 1 clears
 * that slot.
 */
package com.valdeza.ehealth.ui.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.valdeza.ehealth.R;

/**
 * The organisation name under a plan. A plan the organisation has certified (isOk 1) gets a green
 * check mark after the name.
 */
public class OrgTextView extends AppCompatTextView {
    /**
     * Kept only to be returned by getIsOk; the drawable is set inside setIsOk itself.
     */
    private long isOk;

    public OrgTextView(Context context) {
        super(context);
    }

    public OrgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrgTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIsOk(long isOk) {
        this.isOk = isOk;
        if (isOk == 1) {
            TextDrawable mark = new TextDrawable(getContext());
            mark.setText("\u2713");
            mark.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
            // getTextSize is in px, and dividing by scaledDensity turns it back into scaled units.
            // For example, 42px at scaledDensity 3 gives 14, so the mark matches the name.
            mark.setTextSize(getTextSize() / getResources().getDisplayMetrics().scaledDensity);
            // setCompoundDrawablesRelative uses the bounds already on the drawable, so they are
            // set to its intrinsic size first.
            mark.setBounds(0, 0, mark.getIntrinsicWidth(), mark.getIntrinsicHeight());
            setCompoundDrawablePadding((int) (4 * getResources().getDisplayMetrics().density));
            setCompoundDrawablesRelative(null, null, mark, null);
        } else {
            // Clearing the slot also removes a mark left from an earlier call when the view is
            // reused with another value.
            setCompoundDrawablesRelative(null, null, null, null);
        }
    }

    public long getIsOk() {
        return isOk;
    }
}
