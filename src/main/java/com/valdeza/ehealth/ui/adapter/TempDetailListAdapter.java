/*
 * Read-only listing of template detail steps. Each row shows the step name joined with its day
 * text, and a nested TempItemAdapter without actions lists the step's sub-items. Every row except
 * the last puts a 16 dp bottom margin on its nested list.
 */
package com.valdeza.ehealth.ui.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.followup.CustomTempDetail;
import com.valdeza.ehealth.util.DensityUtil;

import java.util.List;

public class TempDetailListAdapter extends BaseRecyclerAdapter {
    private List<CustomTempDetail> details;
    int itemMargin;

    public TempDetailListAdapter(List<CustomTempDetail> details) {
        this.details = details;
        // 16 dp is converted to pixels once in the constructor.
        itemMargin = DensityUtil.dp2px(ISATApplication.getInstance(), 16.0F);
    }

    @Override
    public void bindItem(final CommonViewHolder holder, final int position) {
        CustomTempDetail detail = getItem(position);

        // The name and day text are joined with no separator.
        holder.setText(R.id.tv_name_time, detail.itemName + detail.numDayText);

        final RecyclerView recyclerView = holder.getView(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(ISATApplication.getInstance()));
        TempItemAdapter itemAdapter = new TempItemAdapter(detail.tempDetailList, false);
        recyclerView.setAdapter(itemAdapter);

        // The cast assumes the nested list sits in a LinearLayout. The margin is set in both
        // branches because a reused row may carry the other value.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        if (position == getItemCount() - 1) {
            layoutParams.bottomMargin = 0;
        } else {
            layoutParams.bottomMargin = itemMargin;
        }
    }

    @Override
    public int getItemCount() {
        return details == null ? 0 : details.size();
    }

    public CustomTempDetail getItem(int position) {
        return details.get(position);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_temp_detail_1;
    }
}
