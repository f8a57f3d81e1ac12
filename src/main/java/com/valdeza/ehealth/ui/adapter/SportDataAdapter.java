/*
 * Lists sport records by day: each row shows the date, a total distance in km and a nested
 * vertical list fed by a new SportAdapter over that day's sportList. The outer itemClickListener
 * is passed to every nested adapter.
 */
package com.valdeza.ehealth.ui.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.document.SportData;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;

import java.util.List;

public class SportDataAdapter extends BaseRecyclerAdapter{
    List<SportData> sports;


    public void setSports(List<SportData> sports){
        this.sports = sports;
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        SportData sport = getSport(position);
        holder.setText(R.id.tv_date,sport.date);
        // The total follows a Chinese label and is suffixed with km.
        holder.setText(R.id.tv_total,"总计：" + sport.total +"km");
        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(ISATApplication.getInstance()));
        // The view tag marks that the divider decoration was already added, so a recycled row does
        // not stack another one.
        if(recyclerView.getTag(R.id.recycler) == null){
            recyclerView.addItemDecoration(new DividerItemDecoration(R.color.transparent, ISATApplication.getInstance(), R.dimen.divider_10, 0));
            recyclerView.setTag(R.id.recycler, Boolean.TRUE);
        }
        // A fresh nested adapter is built on every bind and takes over from the previous one.
        SportAdapter sportAdapter = new SportAdapter();
        sportAdapter.setOnItemClickListener(itemClickListener);
        sportAdapter.setSports(sport.sportList);
        recyclerView.setAdapter(sportAdapter);
    }

    @Override
    public int getItemCount() {
        return sports == null ? 0 : sports.size();
    }

    public SportData getSport(int position) {
        return sports.get(position);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_sport_out;
    }
}
