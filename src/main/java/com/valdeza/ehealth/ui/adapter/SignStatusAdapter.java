/*
 * Shows one row per name in the signStatus string array, each with the count for its mapped status
 * from the list given to setSignData. The row count depends only on that array, so rows show 0
 * until data arrives, and setSignData refreshes them.
 */
package com.valdeza.ehealth.ui.adapter;

import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.sign.SignData;
import com.valdeza.ehealth.util.DensityUtil;

import java.util.List;

public class SignStatusAdapter extends BaseRecyclerAdapter {

    /**
     * Loaded once per adapter from the application resources; sets the row count and order.
     */
    String[] statusNames = ISATApplication.getInstance().getResources().getStringArray(R.array.signStatus);
    List<SignData> signData;
    int drawablePadding = DensityUtil.dip2px(ISATApplication.getInstance(), 6);

    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        holder.setText(R.id.tv_left_name, getStatusName(position));
        TextView textView = (TextView) holder.getView(R.id.tv_value);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_blue_arrow_right, 0);
        // 6dp in pixels between the count text and its arrow.
        textView.setCompoundDrawablePadding(drawablePadding);
        textView.setTextColor(ContextCompat.getColor(ISATApplication.getInstance(), R.color.colorPrimary));
        textView.setText(String.valueOf(getSignNum(position)));
    }

    @Override
    public int getItemCount() {
        return statusNames == null ? 0 : statusNames.length;
    }

    public String getStatusName(int position) {
        return statusNames[position];
    }

    public void setSignData(List<SignData> signData) {
        this.signData = signData;
        notifyDataSetChanged();
    }

    /**
     * Maps a row to a status code: row 0 is status 0 and row i above 0 is status i+1, so no row
     * shows status 1; for example, row 2 looks up status 3. The scan returns the first matching
     * entry's num, or 0 when nothing matches or no data is set.
     */
    private int getSignNum(int i) {
        int status;
        if (i == 0) {
            status = i;
        } else {
            status = i + 1;
        }
        if (signData != null && signData.size() > 0) {
            for (SignData datum : signData) {
                if (datum.status == status) {
                    return datum.num;
                }
            }
        }
        return 0;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.layout_user_info_item;
    }
}
