/*
 * Shows a list of time strings. Each row is labelled with an ordinal based on its position in the
 * list.
 */
package com.valdeza.ehealth.ui.adapter;

import com.valdeza.ehealth.R;

import java.util.ArrayList;
import java.util.List;

public class DateAdapter extends BaseRecyclerAdapter{

    /**
     * Starts empty rather than null. A null passed to setTimes is handled by getItemCount as zero
     * rows.
     */
    List<String> times = new ArrayList<>();

    public void setTimes(List<String> times) {
        this.times = times;
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        String time = times.get(position);
        holder.setText(R.id.tv_value,time);
        String label = getTimeLabel(position);
        holder.setText(R.id.tv_left_name,label);
    }

    @Override
    public int getItemCount() {
        return times !=null?times.size():0;
    }

    public String getTime(int position){
        return times.get(position);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_date;
    }

    /**
     * Positions 0 to 8 each get their own label. Every position from 9 up falls to the default and
     * gets the tenth label, so the 11th and 12th rows read the same as the 10th.
     */
    public String getTimeLabel(int position){
        switch (position){
            case 0:
                return "第一次";
            case 1:
                return "第二次";
            case 2:
                return "第三次";
            case 3:
                return "第四次";
            case 4:
                return "第五次";
            case 5:
                return "第六次";
            case 6:
                return "第七次";
            case 7:
                return "第八次";
            case 8:
                return "第九次";
            default:
                return "第十次";
        }
    }

}
