/*
 * Lists PackInfo entries as label rows, each showing the pack name with a right-arrow drawable on
 * the value view; no value text is set.
 */
package com.valdeza.ehealth.ui.adapter;

import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.sign.PackInfo;

import java.util.List;

public class PackInfoAdapter extends BaseRecyclerAdapter {
    List<PackInfo> packs;

    public PackInfoAdapter(List<PackInfo> packs) {
        this.packs = packs;
    }

    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        final PackInfo pack = getPack(position);
        holder.setText(R.id.tv_left_name, pack.packName);
        TextView textView = (TextView) holder.getView(R.id.tv_value);
        // The zeros leave the left, top and bottom sides without drawables; only the end side gets
        // the arrow.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_blue_arrow_right, 0);
    }

    @Override
    public int getItemCount() {
        return packs == null ? 0 : packs.size();
    }

    public PackInfo getPack(int position) {
        return packs.get(position);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.layout_user_info_item;
    }
}
