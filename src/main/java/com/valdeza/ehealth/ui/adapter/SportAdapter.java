/*
 * Binds sport records to rows showing a type icon and name, log date, duration and distance, with
 * HealthUtil mapping the sport type to its icon and string resources.
 */
package com.valdeza.ehealth.ui.adapter;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.document.Sport;
import com.valdeza.ehealth.util.HealthUtil;

import java.util.List;

public class SportAdapter extends BaseRecyclerAdapter{

    private List<Sport> sports;

    /**
     * This does not call notifyDataSetChanged, so the caller must refresh the list after setting
     * it.
     */
    public void setSports(List<Sport> sports) {
        this.sports = sports;
    }

    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        Sport sport = getItem(position);
        // The record is stored as the row's tag so a click handler can read it back from the view.
        holder.getItemView().setTag(sport);
        holder.setImageResource(R.id.iv_type, HealthUtil.getSportIcon(sport.sportType));
        holder.setText(R.id.tv_type, ISATApplication.getInstance().getString(HealthUtil.getSportStringRes(sport.sportType)));
        holder.setText(R.id.tv_log_date, sport.getLogDate());
        holder.setText(R.id.tv_min, sport.getSec());
        holder.setText(R.id.tv_distance, sport.getDistance());
    }

    @Override
    public int getItemCount() {
        return sports == null ? 0 : sports.size();
    }

    public Sport getItem(int position){
        return sports.get(position);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_sport;
    }
}
