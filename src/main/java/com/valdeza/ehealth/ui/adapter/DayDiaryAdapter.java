/*
 * Shows one row per day, with a short date and the weekday. Inside each row is a nested list of
 * that day's diary entries, drawn by DiaryAdapter2. Clicks on a nested entry are passed up to this
 * adapter's item click listener.
 */
package com.valdeza.ehealth.ui.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.DayDiary;
import com.valdeza.ehealth.model.entity.HealthDiary;

import java.util.List;

public class DayDiaryAdapter extends BaseRecyclerAdapter {

    List<DayDiary> days;
    private int selectedPosition;

    public void setDays(List<DayDiary> days) {
        this.days = days;
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        DayDiary dayDiary =  getDay(position);
        // Takes characters 5 to 9 of the day string, so the string must have at least 10
        // characters or substring throws.
        holder.setText(R.id.tv_date, dayDiary.day.substring(5,10));
        holder.setText(R.id.tv_week, dayDiary.week);
        List<HealthDiary> diaries = dayDiary.list;
        RecyclerView recyclerView = (RecyclerView)holder.getView(R.id.recycle_diary);
        // A new layout manager and a new inner adapter are made on every bind, so a recycled row
        // drops the nested list it showed before.
        recyclerView.setLayoutManager(new LinearLayoutManager(ISATApplication.getInstance()));
        DiaryAdapter2 diaryAdapter = new DiaryAdapter2();
        diaryAdapter.setDiaries(diaries);
        recyclerView.setAdapter(diaryAdapter);
        diaryAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View v, int position) {
                if (itemClickListener!=null){
                    // The holder and position passed on are those of the inner diary list, not
                    // this day row, so the listener cannot tell which day was clicked from these
                    // arguments alone.
                    itemClickListener.onItemClick(holder,v,position);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return days==null?0:days.size();
    }

    public DayDiary getDay(int position){
        return days.get(position);
    }

    public void setSelectedPosition(int position){
        selectedPosition = position;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_day_diary;
    }

}
