/*
 * Shows news channel categories in a grid: a category with an empty name uses the
 * channel_more_text layout, and every other category becomes a channel cell. In edit mode a delete
 * icon appears on pinned channels, and its click goes to itemClickListener with the cell's
 * position. Switching the edit mode redraws the whole list.
 */
package com.valdeza.ehealth.ui.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.Category;

import java.util.List;

public class ChannelAdapter extends BaseRecyclerAdapter {
    private List<Category> categories;


    private boolean editMode = false;

    /**
     * Keeps the given list reference and does not trigger a redraw.
     */
    public void setCategories(List<Category> list) {
        this.categories = list;
    }

    public Category getCategory(int pos) {
        return categories.get(pos);
    }

    /**
     * A null or empty category name gives view type 2; every named category gives view type 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (TextUtils.isEmpty(getCategory(position).getCateName())) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public int getLayoutRes() {
        return 0;
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        if (viewType == 1)
            return R.layout.layout_news_channel_item;
        else
            return R.layout.layout_channel_more_text;
    }

    @Override
    public void bindItem(CommonViewHolder holder, final int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == 1) {
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) holder.getItemView().getLayoutParams();
            holder.setText(R.id.tv_channel, getCategory(position).getCateName());
            // The delete icon shows only in edit mode, and only on pinned categories.
            holder.setVisible(R.id.iv_delete, editMode && isItemPinned(position));
            holder.setOnClickListener(R.id.iv_delete, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(null, view, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    /**
     * Only channel items (view type 1) are enabled.
     */
    @Override
    public boolean isItemEnabled(int position) {
        return getItemViewType(position) == 1;
    }

    /**
     * A category is pinned when its cateType is "focus" and isSort is 1; cateType must be
     * non-null.
     */
    @Override
    public boolean isItemPinned(int position) {
        Category category = getCategory(position);
        return (category.getCateType().equals("focus") && category.isSort == 1);
    }

    /**
     * Redraws only when the mode actually changes.
     */
    public void setEditMode(boolean editMode) {
        if (this.editMode != editMode) {
            this.editMode = editMode;
            notifyDataSetChanged();
        }
    }

    public boolean isEditMode() {
        return editMode;
    }


}
