/*
 * Binds a list of Divide records to list_item_divide rows, showing service name, name, a formatted
 * money and status line, and creation time. setDivides replaces the list and refreshes, and
 * getItemCount treats a null list as empty.
 */
package com.valdeza.ehealth.ui.adapter;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.order.Divide;

import java.util.List;

public class DivideAdapter extends BaseRecyclerAdapter {

    List<Divide> divides;

    public void setDivides(List<Divide> divides) {
        this.divides = divides;
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        Divide divide = getDivide(position);
        holder.setText(R.id.tv_service_name, divide.getServName());
        holder.setText(R.id.tv_sick_name, divide.getName());
        // The divide_money resource is formatted with the money value first and the status text
        // second.
        holder.setText(R.id.tv_divide, ISATApplication.getInstance().getString(R.string.divide_money, divide.money, getStatusText(divide.status)));
        holder.setText(R.id.tv_time, divide.getTimeCreate());
    }

    private String getStatusText(long status) {
        // Only status 1 maps to the already_to_account text; every other value, including 0, shows
        // the settlement text.
        if (status == 1l) {
            return ISATApplication.getInstance().getString(R.string.already_to_account);
        } else {
            return ISATApplication.getInstance().getString(R.string.settlement);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_divide;
    }

    @Override
    public int getItemCount() {
        return divides == null ? 0 : divides.size();
    }

    public Divide getDivide(int position) {
        // Positions come from getItemCount, so they stay within the current list.
        return divides.get(position);
    }
}
