/*
 * Lists follow-up templates. In default mode a row shows the title plus the organization and
 * doctor name of the template's user and a chosen-count text. In custom mode those three are
 * hidden and the title is wrapped in one of two format strings, chosen by whether tempUpId is
 * non-zero.
 */
package com.valdeza.ehealth.ui.adapter;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.followup.Temp;
import com.valdeza.ehealth.model.entity.user.UserInfo;

import java.util.List;

public class TempAdapter extends BaseRecyclerAdapter {

    private List<Temp> temps;
    private boolean isCustom;

    public TempAdapter(boolean isCustom) {
        this.isCustom = isCustom;
    }

    public void setTemps(List<Temp> temps) {
        this.temps = temps;
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        Temp temp = getItem(position);
        UserInfo drInfo = temp.userObj;

        // The hidden views still receive text below, so userObj must be non-null in both modes.
        holder.setVisible(R.id.tv_org, !isCustom);
        holder.setVisible(R.id.tv_dr_name, !isCustom);
        holder.setVisible(R.id.tv_number, !isCustom);

        holder.setText(R.id.tv_org, drInfo.orgNames);
        holder.setText(R.id.tv_dr_name, drInfo.getDocName());
        holder.setText(R.id.tv_number, ISATApplication.getInstance().getString(R.string.temp_follow_up, temp.numChoose));

        if (isCustom) {
            String name = ISATApplication.getInstance().getString(R.string.temp_custom, temp.title);

            // A non-zero tempUpId selects the temp_library format, and zero keeps the temp_custom
            // wording built above.
            holder.setText(R.id.tv_name, temp.tempUpId != 0 ? ISATApplication.getInstance().getString(R.string.temp_library, temp.title) : name);
        } else {
            holder.setText(R.id.tv_name, temp.title);
        }
    }

    @Override
    public int getItemCount() {
        return temps == null ? 0 : temps.size();
    }

    public Temp getItem(int position) {
        return temps.get(position);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_temp;
    }
}
