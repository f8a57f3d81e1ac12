/*
 * Shows food logs grouped by day. Each row prints the date and hosts a nested vertical list. That
 * list gets a new FoodAdapter filled with the day's foods and shares this adapter's item click
 * listener.
 */
package com.valdeza.ehealth.ui.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.document.FoodData;
import com.valdeza.ehealth.ui.widget.recycleview.DividerItemDecoration;

import java.util.List;

public class FoodDayAdapter extends BaseRecyclerAdapter {
    List<FoodData> foodDays;

    public void setFoodDays(List<FoodData> foodDays) {
        this.foodDays = foodDays;
        notifyDataSetChanged();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_sport_out;
    }

    @Override
    public void bindItem(CommonViewHolder commonViewHolder, final int i) {
        FoodData foodData = getFoodDay(i);
        commonViewHolder.setText(R.id.tv_date, foodData.logDate);
        RecyclerView recyclerView = (RecyclerView) commonViewHolder.getView(R.id.recycler);
        // A new layout manager and, below, a new FoodAdapter are created on every bind. No state
        // from the day a recycled row showed before carries over.
        recyclerView.setLayoutManager(new LinearLayoutManager(ISATApplication.getInstance()));
        // The tag marks that the divider was already added, so a recycled row does not stack
        // another decoration on each bind.
        if (recyclerView.getTag(R.id.recycler) == null) {
            recyclerView.addItemDecoration(new DividerItemDecoration(R.color.transparent, ISATApplication.getInstance(), R.dimen.divider_10, 0));
            recyclerView.setTag(R.id.recycler, Boolean.TRUE);
        }
        FoodAdapter exerciseAdapter = new FoodAdapter();
        // Taps on inner food rows go to the same listener that is set on this adapter.
        exerciseAdapter.setOnItemClickListener(itemClickListener);
        exerciseAdapter.setFoods(foodData.foodList);
        recyclerView.setAdapter(exerciseAdapter);
    }


    @Override
    public int getItemCount() {
        return foodDays == null ? 0 : foodDays.size();
    }

    public FoodData getFoodDay(int position) {
        return foodDays.get(position);
    }
}
