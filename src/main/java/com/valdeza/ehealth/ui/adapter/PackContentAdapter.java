/*
 * Lists service-pack content items with a check icon for each, and tracks checked rows as
 * positions in an insertion-ordered set. The constructor can seed one preset item already checked,
 * setItems replaces the list and checks every row, and tapping a check icon toggles its position
 * in the set. getSelectedItems maps those positions back to items in the order they were checked.
 */
package com.valdeza.ehealth.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.PackContentItem;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 服务包内容适配器
 */

public class PackContentAdapter extends BaseRecyclerAdapter {

    /**
     * Null until setItems is called, unless the constructor seeded it.
     */
    List<PackContentItem> items;

    /**
     * LinkedHashSet keeps positions unique and in the order they were added, which is the order
     * getSelectedItems returns them in.
     */
    Set<Integer> selectedPositions = new LinkedHashSet<>();

    public PackContentAdapter(boolean needAdd) {
        if(needAdd){
            //预置数据
            PackContentItem item = new PackContentItem();
            item.servItemContend = "医生将根据患者的实际病情需求，发起线上健康关怀。";
            item.servItemName = "院外关怀";
            item.servItemNum = 1;
            item.servItemPrice = 288;
            items = new ArrayList<>();
            items.add(item);
            // The seeded item starts checked, so hasSelected is true before any call to setItems.
            selectedPositions.add(0);
        }
    }

    /**
     * Marks every item as checked. The set is cleared first, so positions from an earlier list
     * do not stay in it.
     */
    public void setItems(List<PackContentItem> items) {
        this.items = items;
        selectedPositions.clear();
        if (items!=null && items.size()>0) {
            for (int i = 0; i < items.size(); i++) {
                selectedPositions.add(i);
            }
        }

        notifyDataSetChanged();
    }

    public List<PackContentItem> getItems(){
        return items;
    }

    @Override
    public void bindItem(final CommonViewHolder holder, final int position) {
        final PackContentItem item = getItem(position);
        holder.setText(R.id.tv_name, item.servItemName);
        holder.setText(R.id.tv_times, item.servItemNum+"次");
        holder.setText(R.id.tv_desc, item.servItemContend);
        // A price of zero or less shows a dash instead of an amount; for example, 288 shows as
        // "288元".
        holder.setText(R.id.tv_price, item.servItemPrice>0?item.servItemPrice+"元":"——");
        ImageView ivCheck = (ImageView) holder.getView(R.id.iv_check);
        ivCheck.setSelected(selectedPositions.contains(position));
        holder.setOnClickListener(R.id.iv_check, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's selected state is flipped first and then read back, so the set
                // matches what the icon now shows.
                v.setSelected(!v.isSelected());
                //修改数据源
                if (v.isSelected()) {
                    selectedPositions.add(position);
                } else {
                    selectedPositions.remove(position);
                }
            }
        });
    }

    public PackContentItem getItem(int i) {
        return items.get(i);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * A negative position is ignored, but the list is still refreshed.
     */
    public void addSelected(int position){
        if(position >= 0)
            selectedPositions.add(position);
        notifyDataSetChanged();
    }

    public boolean hasSelected(){
        return selectedPositions.size()>0;
    }

    public List<PackContentItem> getSelectedItems(){
        List<PackContentItem> tempItems = new ArrayList<>();
        for (int temp : selectedPositions) {
            tempItems.add(items.get(temp));
        }
        return tempItems;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_pack_content;
    }
}
