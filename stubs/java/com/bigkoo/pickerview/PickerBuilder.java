// Stand-in for Android-PickerView 3.x: the style setters shared by the TimePickerView and OptionsPickerView builders.
// Only the setters this app calls.
package com.bigkoo.pickerview;

import android.content.Context;

public abstract class PickerBuilder<B extends PickerBuilder<B>> {
    final Context context;
    int cancelColor = 0xFF000000;
    int submitColor = 0xFF057DFF;
    int textColorCenter = 0xFF2A2A2A;
    int textColorOut = 0xFFA8A8A8;
    int dividerColor = 0xFFD5D5D5;
    float lineSpacingMultiplier = 1.6f;
    boolean cyclic;

    PickerBuilder(Context context) {
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }

    public B setCancelColor(int color) {
        cancelColor = color;
        return self();
    }

    public B setSubmitColor(int color) {
        submitColor = color;
        return self();
    }

    public B setTextColorCenter(int color) {
        textColorCenter = color;
        return self();
    }

    public B setTextColorOut(int color) {
        textColorOut = color;
        return self();
    }

    public B setDividerColor(int color) {
        dividerColor = color;
        return self();
    }

    public B setLineSpacingMultiplier(float multiplier) {
        lineSpacingMultiplier = multiplier;
        return self();
    }
}
