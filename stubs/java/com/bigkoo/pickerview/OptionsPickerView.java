// Stand-in for Android-PickerView 3.x: a picker dialog with up to three wheels of items (shown through toString())
// that reports the chosen indexes. Only the members this app calls.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.lib.WheelView;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder extends PickerBuilder<Builder> {
        private final OnOptionsSelectListener listener;

        public Builder(Context context, OnOptionsSelectListener listener) {
            super(context);
            this.listener = listener;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final Builder builder;
    private final List<?>[] options = new List<?>[3];
    private final WheelView[] wheels = new WheelView[3];

    private OptionsPickerView(Builder builder) {
        super(builder);
        this.builder = builder;
    }

    /** One wheel over the items. */
    public void setPicker(List<T> options1Items) {
        setNPicker(options1Items, null, null);
    }

    /** Up to three wheels whose items do not depend on each other. */
    public void setNPicker(List<T> options1Items, List<T> options2Items, List<T> options3Items) {
        options[0] = options1Items;
        options[1] = options2Items;
        options[2] = options3Items;
    }

    @Override
    void addWheels(LinearLayout row) {
        for (int i = 0; i < 3; i++) {
            if (options[i] != null) {
                wheels[i] = addWheel(row, options[i], null);
            }
        }
    }

    @Override
    void returnData() {
        if (builder.listener != null) {
            builder.listener.onOptionsSelect(index(0), index(1), index(2), null);
        }
    }

    private int index(int i) {
        return wheels[i] != null ? wheels[i].getCurrentItem() : 0;
    }
}
