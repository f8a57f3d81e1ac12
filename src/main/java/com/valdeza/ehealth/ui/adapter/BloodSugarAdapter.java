/*
 * Shows blood sugar records as one list row per date, each row holding seven slots filled from a
 * per-date map keyed by numeric slot codes. setData stores the nested map and copies its keys into
 * a list, so row positions follow the map's iteration order. bindItem first resets every slot to a
 * clickable placeholder through bindRepair, then overwrites the slots that have a record through
 * bindRecord. In both cases a click goes to the shared itemClickListener with the row position,
 * carrying either the slot code as a string or the record in the clicked view's tag.
 */
package com.valdeza.ehealth.ui.adapter;

import android.view.View;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.document.BloodSugar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BloodSugarAdapter extends BaseRecyclerAdapter {

    /**
     * The outer key is the row's date string; the inner key is a slot code matching the long
     * constants used in bindItem.
     */
    Map<String, Map<Long, BloodSugar>> records;
    /**
     * Holds a copy of the keys of records and defines row order, so it must be rebuilt whenever
     * records changes, as setData does.
     */
    List<String> dates;

    /**
     * Always one decimal digit: 7 shows as 7.0, and 7.25 shows as 7.2 under DecimalFormat's
     * default half-even rounding.
     */
    DecimalFormat valueFormat = new DecimalFormat("0.0");

    public void setData(Map<String, Map<Long, BloodSugar>> data) {
        this.records = data;
        if (data != null)
            dates = new ArrayList<>(data.keySet());
        else
            dates = null;
        notifyDataSetChanged();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_blood_sugar;
    }

    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        String date = getDate(position);
        holder.setText(R.id.tv_time, date);

        // May be null when the date has no inner map; the placeholders below still render in that
        // case.
        Map<Long, BloodSugar> data = records.get(date);
        // Every slot is reset to a placeholder first because the holder is recycled; without this,
        // a slot could keep a value and click listener bound for another date.
        bindRepair(R.id.tv_breakfast_before, holder, position, 1025102L);
        bindRepair(R.id.tv_breakfast_after, holder, position, 1025103L);
        bindRepair(R.id.tv_lunch_before, holder, position, 1025104L);
        bindRepair(R.id.tv_lunch_after, holder, position, 1025105L);
        bindRepair(R.id.tv_dinner_before, holder, position, 1025106L);
        bindRepair(R.id.tv_dinner_after, holder, position, 1025107L);
        bindRepair(R.id.tv_dawn, holder, position, 1025101L);

        if (data != null) {
            if (data.containsKey(1025102L)) {
                bindRecord(R.id.tv_breakfast_before, holder, position, data.get(1025102L));
            }
            if (data.containsKey(1025103L)) {
                bindRecord(R.id.tv_breakfast_after, holder, position, data.get(1025103L));
            }
            if (data.containsKey(1025104L)) {
                bindRecord(R.id.tv_lunch_before, holder, position, data.get(1025104L));
            }
            if (data.containsKey(1025105L)) {
                bindRecord(R.id.tv_lunch_after, holder, position, data.get(1025105L));
            }
            if (data.containsKey(1025106L)) {
                bindRecord(R.id.tv_dinner_before, holder, position, data.get(1025106L));
            }
            if (data.containsKey(1025107L)) {
                bindRecord(R.id.tv_dinner_after, holder, position, data.get(1025107L));
            }
            if (data.containsKey(1025101L)) {
                bindRecord(R.id.tv_dawn, holder, position, data.get(1025101L));
            }
        }

        // Alternates row backgrounds: even positions are white, odd positions use the common
        // background.
        holder.getItemView().setBackgroundResource(position % 2 == 0 ? R.color.white : R.color.common_bg);
    }

    /**
     * Marks a slot as empty. On click the view's tag is the slot code as a string, which lets the
     * listener tell it apart from bindRecord's BloodSugar tag.
     */
    public void bindRepair(int viewRes, CommonViewHolder holder, final int position, final long timeKey) {
        holder.setTextRes(viewRes, R.string.repair);
        holder.setTextColorRes(viewRes, R.color.colorPrimary);
        holder.setOnClickListener(viewRes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setTag(String.valueOf(timeKey));
                itemClickListener.onItemClick(null, v, position);
            }
        });
    }

    /**
     * Shows the formatted value in black, and on click tags the view with the record itself so the
     * listener receives the existing entry.
     */
    public void bindRecord(int viewRes, CommonViewHolder holder, final int position, final BloodSugar record) {
        holder.setText(viewRes, valueFormat.format(record.bsValue));
        holder.setTextColorRes(viewRes, R.color.black);
        holder.setOnClickListener(viewRes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setTag(record);
                itemClickListener.onItemClick(null, v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dates == null ? 0 : dates.size();
    }

    /**
     * Requires that setData has supplied non-null data and that position is in
     * 0..getItemCount()-1.
     */
    public String getDate(int position) {
        return dates.get(position);
    }
}
