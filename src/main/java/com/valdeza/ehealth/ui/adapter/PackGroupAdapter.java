/*
 * Shows groups of pack items, one row per map key, and each row holds its own nested RecyclerView.
 * Keys are copied from the map once in the constructor, so row order follows the map's key
 * iteration order, and keys added to the map later are not shown.
 */
package com.valdeza.ehealth.ui.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.sign.PackItemInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PackGroupAdapter extends BaseRecyclerAdapter {

    Map<String, List<PackItemInfo>> itemMap;

    List<String> keys;

    public PackGroupAdapter(Map<String, List<PackItemInfo>> groups) {
        itemMap = groups;
        notifyDataSetChanged();
        if (itemMap != null && itemMap.size() > 0) {
            keys = new ArrayList<>(itemMap.keySet());
        }
    }

    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        String key = getKey(position);
        holder.setText(R.id.tv_packName, key);
        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recycler);
        // A new PackItemAdapter and layout manager are created on every bind, so nothing from a
        // recycled row's earlier group carries over.
        PackItemAdapter adapter = new PackItemAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(holder.getItemView().getContext()));
        adapter.setItems(itemMap.get(key));
    }

    @Override
    public int getItemCount() {
        return keys == null ? 0 : keys.size();
    }

    public String getKey(int i) {
        return keys.get(i);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_pack_item;
    }
}
