/*
 * Lists packs with a name and a price. The name joins ptName and packName with no separator, so
 * "A" and "B" give "AB"; setPacks replaces the list and refreshes.
 */
package com.valdeza.ehealth.ui.adapter;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.sign.PackInfo;

import java.util.List;

public class PackPriceAdapter extends BaseRecyclerAdapter {

    List<PackInfo> packs;

    public void setPacks(List<PackInfo> packs) {
        this.packs = packs;
        notifyDataSetChanged();
    }


    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        PackInfo pack = getPack(position);
        holder.setText(R.id.tv_pack_name, pack.ptName + pack.packName);
        ISATApplication app = ISATApplication.getInstance();
        // The price is formatted through the price_symbol string resource, with packPrice passed
        // as its text argument.
        holder.setText(R.id.tv_price, app.getString(R.string.price_symbol, String.valueOf(pack.packPrice)));
    }

    @Override
    public int getItemCount() {
        return packs == null ? 0 : packs.size();
    }

    public PackInfo getPack(int i) {
        return packs.get(i);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_packt_price;
    }
}
