/*
 * Builds a two-level list: position 0 is a header with a banner image and a learn-more button, and
 * each later position hosts a nested RecyclerView driven by one child adapter from the list given
 * to setChildren. Child i is shown at outer position i+1, so the item count is the number of
 * children plus one. Each outer position reports itself as its own view type, so type 0 gets the
 * header layout and every other type gets the nested-list layout. Nested lists run horizontally
 * for DoctorAdapter children and vertically for SpecialPacketAdapter children, each under a title
 * that shows the child's item count.
 */
package com.valdeza.ehealth.ui.adapter;

import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;
import com.valdeza.ehealth.util.DensityUtil;
import com.valdeza.ehealth.util.LayoutSizes;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DeptAdapter extends BaseRecyclerAdapter {
    private List<BaseRecyclerAdapter> children;
    private String headerImageUrl;
    private View.OnClickListener learnMoreListener;
    /**
     * Outer positions whose nested list already has its divider decoration, so a rebind does not
     * stack another one on top.
     */
    private Set<Integer> expandedPositions = new HashSet<>();
    /**
     * 8dp converted to pixels once per adapter; doublePadding, 16dp, becomes the wider right inset
     * of horizontal doctor lists.
     */
    private int padding = DensityUtil.dip2px(ISATApplication.getInstance(), 8);
    private int doublePadding = padding * 2;

    public DeptAdapter(String headerImageUrl, View.OnClickListener learnMoreListener) {
        this.headerImageUrl = headerImageUrl;
        this.learnMoreListener = learnMoreListener;
    }

    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        //add header
        if (position == 0) {
            ImageView imageView = (ImageView) holder.getView(R.id.iv_bg);
            holder.setOnClickListener(R.id.tv_learn_more, learnMoreListener);
            ImageLoaderFactory.getInstance().displayImageResized( holder.getItemView().getContext(), imageView, Uri.parse(headerImageUrl), true, R.drawable.ic_org_bg, R.drawable.ic_org_bg);
            // The banner's height is taken from LayoutSizes.getGridItemWidth(0) rather than from
            // the loaded image.
            imageView.getLayoutParams().height = LayoutSizes.getGridItemWidth(0);
        } else {
            // Offset by one because position 0 is the header; for example, outer position 3 shows
            // children.get(2).
            BaseRecyclerAdapter adapter = getChild(position - 1);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ISATApplication.getInstance());
            RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recycle_item);
            recyclerView.setAdapter(adapter);
            if (adapter instanceof DoctorAdapter) {
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                recyclerView.setBackgroundResource(R.color.white);
                recyclerView.setPadding(padding, padding, doublePadding, padding);
                holder.setText(R.id.tv_list_title, Html.fromHtml(ISATApplication.getInstance().getString(R.string.org_group_doc_number, adapter.getItemCount())));
            } else if(adapter instanceof SpecialPacketAdapter){
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                // Because getItemViewType returns the position, a holder only ever serves one
                // position, so keying on the position adds the decoration once per nested list.
                if(!expandedPositions.contains(position)){
                    recyclerView.addItemDecoration(new DividerItemDecoration(R.color.transparent, ISATApplication.getInstance(), R.dimen.divider_10, 0));
                    expandedPositions.add(position);
                }
                holder.setText(R.id.tv_list_title, Html.fromHtml(ISATApplication.getInstance().getString(R.string.org_group_service_number, adapter.getItemCount())));

            }
            // Orientation is set in the branches above before the manager is attached; a child of
            // neither type keeps LinearLayoutManager's default vertical orientation.
            recyclerView.setLayoutManager(linearLayoutManager);
            holder.setVisible(R.id.tv_more, false);
            holder.setVisible(R.id.tv_scan_more, false);
        }

    }

    @Override
    public int getItemCount() {
        // The header is always present, so an adapter with no children still reports one item.
        return children != null ? 1 + children.size() : 1;
    }

    /**
     * Indexes the children list, not outer positions, and needs setChildren to have been called
     * with a non-null list.
     */
    public BaseRecyclerAdapter getChild(int position) {
        return children.get(position);
    }

    public void setChildren(List<BaseRecyclerAdapter> children) {
        this.children = children;
        // A full refresh, since both the count and every nested list may have changed.
        notifyDataSetChanged();
    }

    @Override
    public int getLayoutRes() {
        return 0;
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        return viewType == 0 ? R.layout.layout_dept_head : R.layout.layout_text_recycleview;
    }

    @Override
    public int getItemViewType(int position) {
        // Each row is a distinct view type, so holders are never reused between positions.
        return position;
    }
}
