/*
 * Shows a mixed list of blood pressure and weight readings in one three-column row layout. Both
 * kinds reuse the same columns, and rows are striped by position.
 */
package com.valdeza.ehealth.ui.adapter;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.document.BloodPressure;
import com.valdeza.ehealth.model.entity.document.Weight;

import java.util.List;

public class MeasureRecordAdapter extends BaseRecyclerAdapter {
    List<Object> items;

    public void setItems(List<Object> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_blood_pressure;
    }

    @Override
    public void bindItem(CommonViewHolder commonViewHolder, int i) {
        Object data = getItem(i);
        // Weight readings reuse the blood pressure columns: weight in the high column, BMI in the
        // low column, and fat rate with a percent sign in the pulse column. Items of any other
        // type leave the texts as they were.
        if (data instanceof BloodPressure) {
            BloodPressure bp = (BloodPressure) data;
            commonViewHolder.setText(R.id.tv_time, bp.getTestTime());
            commonViewHolder.setText(R.id.tv_pre_high, String.valueOf(bp.preHigh));
            commonViewHolder.setText(R.id.tv_pre_low, String.valueOf(bp.preLow));
            commonViewHolder.setText(R.id.tv_pre_pulse, String.valueOf(bp.prePulse));
        } else if (data instanceof Weight) {
            Weight weight = (Weight) data;
            commonViewHolder.setText(R.id.tv_time, weight.getTestTime());
            commonViewHolder.setText(R.id.tv_pre_high, String.valueOf(weight.weight));
            commonViewHolder.setText(R.id.tv_pre_low, String.valueOf(weight.bmi));
            commonViewHolder.setText(R.id.tv_pre_pulse, String.valueOf(weight.fatRate)+"%");
        }
        // Even positions get common_bg and odd ones white, so position 0 is shaded and position 1
        // is plain.
        commonViewHolder.getItemView().setBackgroundResource(i % 2 == 0 ? R.color.common_bg : R.color.white);
    }


    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }
}
