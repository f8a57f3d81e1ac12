/*
 * Draws a vertical timeline of template detail steps followed by one extra add row, so the item
 * count is always the list size plus one. Each step row hosts a nested TempItemAdapter for its
 * sub-items. When deleting a sub-item leaves a step empty, that step is removed too. Taps on the
 * icon, time area and add button all report the row position through the shared item click
 * listener, and the caller tells them apart by the view.
 */
package com.valdeza.ehealth.ui.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.followup.CustomTempDetail;
import com.valdeza.ehealth.ui.widget.FocusClickListener;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;

import java.util.List;

/**
 * Timeline of template details plus one trailing add row.
 */
public class TempDetailAdapter extends BaseRecyclerAdapter {
    private List<CustomTempDetail> details;


    public TempDetailAdapter(List<CustomTempDetail> details) {
        this.details = details;
    }

    @Override
    public void bindItem(CommonViewHolder holder, final int position) {
        int count = getItemCount();
        // The last position is always the add row, which has no detail behind it. Example: two
        // details give a count of 3, so positions 0 and 1 are steps and 2 is the add row.
        boolean isAddRow = (position == count - 1);
        CustomTempDetail detail = null;
        if (!isAddRow) {
            detail = getItem(position);
        }

        //判断是否需要画点
        boolean hasStart, hasEnd;
        // The start node draws only the lower dash, the add row only the upper one, and the middle
        // steps both. With an empty list, position 0 is also the add row, but it takes the start
        // icon because this check comes first.
        if (position == 0) {
            holder.setImageResource(R.id.iv_img, R.drawable.ic_follow_up_start);
            hasStart = false;
            hasEnd = true;
        } else {
            if (isAddRow) {
                holder.setImageResource(R.id.iv_img, R.drawable.ic_follow_up_add);
                hasStart = true;
                hasEnd = false;
            } else {
                holder.setImageResource(R.id.iv_img, R.drawable.ic_follow_up_delete);
                hasStart = true;
                hasEnd = true;
            }
        }

        //显示隐藏
        holder.getView(R.id.ll_item).setVisibility(isAddRow ? View.INVISIBLE : View.VISIBLE);
        holder.getView(R.id.dash_start).setVisibility(hasStart ? View.VISIBLE : View.INVISIBLE);
        holder.getView(R.id.dash_end).setVisibility(hasEnd ? View.VISIBLE : View.INVISIBLE);

        //改变背景
        holder.setBackgroundResource(R.id.re_item_top, R.drawable.ic_bg_follow_up_item);

        if (detail != null) {
            holder.setText(R.id.tv_item_name, detail.itemName);
            holder.setText(R.id.tv_time, detail.numDayText);

            final TempItemAdapter itemAdapter;
            final RecyclerView recyclerView = holder.getView(R.id.recycler);
            // A new layout manager and nested adapter are created on every bind.
            recyclerView.setLayoutManager(new LinearLayoutManager(ISATApplication.getInstance()));
            if (detail.tempDetailList != null && detail.tempDetailList.size() > 0) {
                holder.setBackgroundResource(R.id.re_item_top, R.drawable.ic_bg_follow_up_item_1);
            }

            itemAdapter = new TempItemAdapter(detail.tempDetailList);
            itemAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView.ViewHolder holder, View view, int p) {
                    if (position != 0) {
                        if (itemAdapter.getItemCount() == 0) {
                            removeDetail(position);
                        }
                    }
                    notifyDataSetChanged();
                }
            });

            // Marked on the nested list view itself, so repeated binds of a reused view don't
            // stack dividers.
            if (recyclerView.getTag(R.id.recycler) == null) {
                recyclerView.addItemDecoration(new DividerItemDecoration(R.color.line, ISATApplication.getInstance(), R.dimen.divider, R.dimen.divider_16));
                recyclerView.setTag(R.id.recycler, Boolean.TRUE);
            }
            recyclerView.setAdapter(itemAdapter);
        }

        // All three views share one listener type and the same position.
        holder.setOnClickListener(R.id.iv_img, new FocusClickListener(itemClickListener, position));
        holder.setOnClickListener(R.id.ll_time, new FocusClickListener(itemClickListener, position));
        holder.setOnClickListener(R.id.iv_item_add, new FocusClickListener(itemClickListener, position));
    }

    @Override
    public int getItemCount() {
        return details.size() + 1;
    }

    public CustomTempDetail getItem(int position) {
        return details.get(position);
    }

    private void removeDetail(int position) {
        // The bound counts the add row. Only step rows register the removing listener, and their
        // positions are below the list size.
        if (getItemCount() > position) {
            details.remove(position);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_temp_detail;
    }
}
