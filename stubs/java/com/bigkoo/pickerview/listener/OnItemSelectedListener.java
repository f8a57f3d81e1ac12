// Stand-in for Android-PickerView 3.x: told the new index when a WheelView's selection changes.
package com.bigkoo.pickerview.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
