/*
 * Lists follow-up visits with their name and completion percentage, drawing a visit in gray when
 * its percent string equals "100".
 */
package com.valdeza.ehealth.ui.adapter;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.followup.BaseVisit;

import java.util.List;

public class VisitAdapter extends BaseRecyclerAdapter {
    private List<BaseVisit> visits;

    public void setVisits(List<BaseVisit> visits){
        // The list is replaced and every row refreshed.
        this.visits = visits;
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        BaseVisit visit = getItem(position);

        holder.setText(R.id.tv_name, visit.visitName);
        holder.setText(R.id.tv_number, visit.percent + "%");

        // This is an exact string match, so a value such as "100.0" is not treated as finished,
        // and percent must be non-null.
        boolean isFinished = visit.percent.equals("100");
        holder.setTextColorRes(R.id.tv_name, isFinished ? R.color.shallow_gray : R.color.black);
        holder.setTextColorRes(R.id.tv_number, isFinished ? R.color.shallow_gray : R.color.shallow_black);
    }

    @Override
    public int getItemCount() {
        return visits == null ? 0 : visits.size();
    }

    public BaseVisit getItem(int position){
        return visits.get(position);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_visit;
    }
}
