/*
 * Binds PackItemInfo rows showing the item name, the amount as text, and a consult type label that
 * ServiceStatusUtils derives from isHome. setItems replaces the list and refreshes, and a null
 * list counts as zero rows.
 */
package com.valdeza.ehealth.ui.adapter;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.sign.PackItemInfo;
import com.valdeza.ehealth.util.ServiceStatusUtils;

import java.util.List;

public class PackItemAdapter extends BaseRecyclerAdapter {

    List<PackItemInfo> items;

    public void setItems(List<PackItemInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }


    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        PackItemInfo item = getItem(position);
        holder.setText(R.id.tv_item_name, item.itemName);
        holder.setText(R.id.tv_item_times, String.valueOf(item.amount));
        // The label depends only on isHome; the mapping from value to text lives in
        // ServiceStatusUtils.
        holder.setText(R.id.tv_item_service, ServiceStatusUtils.getConsultTypeName(item.isHome));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public PackItemInfo getItem(int i) {
        return items.get(i);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_pack;
    }
}
