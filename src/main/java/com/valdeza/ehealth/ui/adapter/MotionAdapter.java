/*
 * Ranks moods by count; each row shows the rank, the mood name, the count and a progress bar
 * scaled to maxCount. The first three rows get red, yellow and green rank text and bar drawables,
 * and later rows restore the text colors captured from the first bound rank view. setMotions sets
 * maxCount from the first element, or 0 for a null or empty list.
 */
package com.valdeza.ehealth.ui.adapter;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.document.MotionInfo;

import java.util.List;

public class MotionAdapter extends BaseRecyclerAdapter {
    List<MotionInfo> motions;
    int maxCount;
    ColorStateList rankColors;

    public void setMotions(List<MotionInfo> motions) {
        this.motions = motions;
        maxCount = motions == null || motions.isEmpty() ? 0 : motions.get(0).count;
        notifyDataSetChanged();
    }


    @Override
    public void bindItem(CommonViewHolder holder, int i) {
        MotionInfo info = getItem(i);
        ProgressBar pb = (ProgressBar) holder.getView(R.id.progressBar);
        TextView tvRank = (TextView) holder.getView(R.id.tv_rank);
        // Captured once, from the first bind, before any row changes the color; rows 0 to 2
        // overwrite it, so without this a recycled view would keep red, yellow or green.
        if (rankColors == null) {
            rankColors = tvRank.getTextColors();
        }
        Drawable drawable = ContextCompat.getDrawable(ISATApplication.getInstance(), R.drawable.motion_progressbar_blue);
        // maxCount comes from the first row's count and is updated when motions are set or position 0 binds.
        // Every bar scales against it, so a list sorted by descending count gives full bars at the
        // top. For example, a top count of 20 leaves a count of 5 at a quarter.
        if (i == 0) {
            holder.setTextColorRes(R.id.tv_rank, R.color.red);
            drawable = ContextCompat.getDrawable(ISATApplication.getInstance(), R.drawable.motion_progressbar_red);
            maxCount = info.count;
        } else if (i == 1) {
            holder.setTextColorRes(R.id.tv_rank, R.color.yellow);
            drawable = ContextCompat.getDrawable(ISATApplication.getInstance(), R.drawable.motion_progressbar_yellow);
        } else if (i == 2) {
            holder.setTextColorRes(R.id.tv_rank, R.color.green);
            drawable = ContextCompat.getDrawable(ISATApplication.getInstance(), R.drawable.motion_progressbar_green);
        } else {
            // Rows after the third restore the saved colors, because a recycled view may still
            // carry a top-three color.
            tvRank.setTextColor(rankColors);
        }
        pb.setProgressDrawable(drawable);

        holder.setText(R.id.tv_rank, String.valueOf(i + 1));
        holder.setText(R.id.tv_mood_name, info.moodName);
        // The max is set before the progress so the count is measured against the current top
        // count.
        pb.setMax(maxCount);
        pb.setProgress(info.count);
        holder.setText(R.id.tv_count, String.valueOf(info.count));


    }

    @Override
    public int getItemCount() {
        return motions == null ? 0 : motions.size();
    }

    public MotionInfo getItem(int position) {
        return motions.get(position);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_motion;
    }
}
