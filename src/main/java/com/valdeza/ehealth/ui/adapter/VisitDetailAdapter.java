/*
 * Lists visit detail steps on white rows, each with its name and day text, a position icon and a
 * nested TempItemAdapter without actions for its visit logs. Completed steps use gray text and the
 * dark icon. Each row uses the same layout as TempDetailListAdapter and follows the same last-row
 * margin rule.
 */
package com.valdeza.ehealth.ui.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.followup.CustomVisitDetail;
import com.valdeza.ehealth.util.DensityUtil;

import java.util.List;

public class VisitDetailAdapter extends BaseRecyclerAdapter {
    private List<CustomVisitDetail> visits;
    int itemMargin;

    public VisitDetailAdapter(List<CustomVisitDetail> visits) {
        this.visits = visits;
        itemMargin = DensityUtil.dp2px(ISATApplication.getInstance(), 16.0F);
    }

    @Override
    public void bindItem(final CommonViewHolder holder, final int position) {
        // The white background is set on every bind, so it applies to reused rows as well.
        holder.getItemView().setBackgroundResource(R.color.white);

        CustomVisitDetail detail = getItem(position);

        holder.setText(R.id.tv_name_time, detail.itemName + detail.numDayText);
        holder.setTextColorRes(R.id.tv_name_time, detail.completed ? R.color.gray_text : R.color.black);

        // The completed flag drives both the text colour above and this icon.
        holder.setImageResource(R.id.iv_img, detail.completed ? R.drawable.ic_follow_up_dark_position : R.drawable.ic_follow_up_position);

        final RecyclerView recyclerView = holder.getView(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(ISATApplication.getInstance()));
        // With showActions false the logs are shown without delete icons.
        TempItemAdapter itemAdapter = new TempItemAdapter(detail.visitLogList, false);
        recyclerView.setAdapter(itemAdapter);

        // The last row gets no bottom margin and every other row gets 16 dp. Both branches assign
        // the margin because rows are reused.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        if (position == getItemCount() - 1) {
            layoutParams.bottomMargin = 0;
        } else {
            layoutParams.bottomMargin = itemMargin;
        }
    }

    @Override
    public int getItemCount() {
        return visits == null ? 0 : visits.size();
    }

    public CustomVisitDetail getItem(int position) {
        return visits.get(position);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_temp_detail_1;
    }
}
