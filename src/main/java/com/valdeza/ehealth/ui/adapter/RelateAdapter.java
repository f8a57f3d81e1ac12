/*
 * Shows related content as a list of sections, each row hosting a nested list driven by one child
 * adapter from setItems. The child adapter's class picks the row title. The "scan more" link
 * reports the row position to the item click listener, passing a null parent view.
 */
package com.valdeza.ehealth.ui.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;

import java.util.List;

public class RelateAdapter extends BaseRecyclerAdapter {

    private List<BaseRecyclerAdapter> items;


    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void bindItem(CommonViewHolder holder, final int position) {
        BaseRecyclerAdapter adapter = getItem(position);

        RecyclerView view = (RecyclerView) holder.getView(R.id.recycle_item);
        // A new layout manager is created on every bind, replacing any left from an earlier bind
        // of this recycled view.
        view.setLayoutManager(new LinearLayoutManager(ISATApplication.getInstance()));
        // Dividers are tracked per row view so rebinding a recycled view does not stack another
        // one.
        if (view.getTag(R.id.recycle_item) == null) {
            view.addItemDecoration(new DividerItemDecoration(R.color.line, ISATApplication.getInstance(), R.dimen.divider, R.dimen.divider_10));
            view.setTag(R.id.recycle_item, Boolean.TRUE);
        }
        view.setAdapter(adapter);

        // An adapter of any other class leaves the title as it was in the layout or from a
        // previous bind.
        if (adapter instanceof HospitalAdapter) {
            holder.setTextRes(R.id.tv_list_title, R.string.releate_hospital);
        } else if (adapter instanceof DoctorAdapter) {
            holder.setTextRes(R.id.tv_list_title, R.string.releate_doctor);
        } else if (adapter instanceof NewsListAdapter) {
            holder.setTextRes(R.id.tv_list_title, R.string.releate_news);
        } else if (adapter instanceof AuthorListAdapter) {
            holder.setTextRes(R.id.tv_list_title, R.string.relate_health);
        }
        // The header's "more" link is always hidden, and the "scan more" link is used instead.
        holder.setVisible(R.id.tv_more,false);
        holder.setVisible(R.id.tv_scan_more,true);
        holder.setOnClickListener(R.id.tv_scan_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time, with null passed as the parent.
                itemClickListener.onItemClick(null,v,position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.layout_text_recycleview;
    }

    public BaseRecyclerAdapter getItem(int position) {
        return items.get(position);
    }

    public void setItems(List<BaseRecyclerAdapter> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
