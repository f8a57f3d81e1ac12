/*
 * Stacks several child adapters as titled sections, and each row hosts a nested RecyclerView for
 * one child adapter. The child's class decides the section title, list orientation, padding and
 * whether a divider is shown. Hospital and news sections get vertical lists with dividers and no
 * padding; doctor sections get a horizontal list with padding and no divider. Each section's more
 * link reports the row position through the item click listener.
 */
package com.valdeza.ehealth.ui.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.util.DensityUtil;

import java.util.List;

public class NestedListAdapter extends BaseRecyclerAdapter {

    /**
     * 8dp converted to pixels for the current display; doubleSpacing is twice that.
     */
    int edgeSpacing = DensityUtil.dp2px(ISATApplication.getInstance(), 8);
    int doubleSpacing = edgeSpacing * 2;

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.layout_text_recycleview;
    }

    private List<BaseRecyclerAdapter> adapters;

    @Override
    public void bindItem(CommonViewHolder commonViewHolder, final int i) {
        // Defaults for a child adapter of any other class: a divider, no padding, and no title set
        // here.
        int leftPadding = 0;
        int rightPadding = 0;
        boolean decoration = true;
        // A new layout manager is built on each bind, because one instance cannot be attached to
        // two RecyclerViews. Its orientation is chosen per child below.
        LinearLayoutManager layoutManager = new LinearLayoutManager(ISATApplication.getInstance());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        BaseRecyclerAdapter adapter = getAdapter(i);
        RecyclerView recyclerView = (RecyclerView) commonViewHolder.getView(R.id.recycle_item);
        recyclerView.setAdapter(adapter);
        if (adapter instanceof HospitalAdapter) {
            decoration = true;
            leftPadding = 0;
            rightPadding = 0;
            commonViewHolder.setTextRes(R.id.tv_list_title, R.string.recommend_hospital);
        } else if (adapter instanceof DoctorAdapter) {
            decoration = false;
            leftPadding = edgeSpacing;
            rightPadding = doubleSpacing;
            commonViewHolder.setTextRes(R.id.tv_list_title, R.string.recommend_doctor);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        } else if (adapter instanceof NewsListAdapter) {
            decoration = true;
            leftPadding = 0;
            rightPadding = 0;
            commonViewHolder.setTextRes(R.id.tv_list_title, R.string.recommend_news);
        }

        // 每个列表最多只保留一条分割线
        Object divider = recyclerView.getTag(R.id.recycle_item);
        // The tag holds the decoration this adapter added. A recycled row can then remove it when
        // it now hosts a doctor list, or skip adding a second one otherwise.
        boolean hasDivider = divider instanceof RecyclerView.ItemDecoration;
        if (hasDivider && !decoration) {
            recyclerView.removeItemDecoration((RecyclerView.ItemDecoration) divider);
            recyclerView.setTag(R.id.recycle_item, null);
        } else if (!hasDivider && decoration) {
            RecyclerView.ItemDecoration newDivider = new DividerItemDecoration(R.color.line, ISATApplication.getInstance(), R.dimen.divider, R.dimen.divider_10);
            recyclerView.addItemDecoration(newDivider);
            recyclerView.setTag(R.id.recycle_item, newDivider);
        }
        recyclerView.setBackgroundResource(R.color.white);
        // Padding order is left, top, right, bottom, and the left value is reused for top and
        // bottom. For a doctor section, that gives 8dp on three sides and 16dp on the right.
        recyclerView.setPadding(leftPadding, leftPadding, rightPadding, leftPadding);
        recyclerView.setLayoutManager(layoutManager);
        commonViewHolder.setVisible(R.id.tv_more, true);
        commonViewHolder.setVisible(R.id.tv_scan_more, false);
        commonViewHolder.setOnClickListener(R.id.tv_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(null, v, i);
            }
        });
    }


    @Override
    public int getItemCount() {
        return adapters == null ? 0 : adapters.size();
    }

    public BaseRecyclerAdapter getAdapter(int position) {
        return adapters.get(position);
    }

    public void setAdapters(List<BaseRecyclerAdapter> adapters) {
        this.adapters = adapters;
        notifyDataSetChanged();
    }
}
