/*
 * Lists plan items with an optional status column. setData and setShowStatus scan for the first
 * item whose status is 0. When statuses are shown, that row gets the go-complete label only if no
 * item was created today; other pending rows show not-started in gray, and status 1 rows show
 * complete. getCurrentItem hands back the item at that first pending position.
 */
package com.valdeza.ehealth.ui.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.document.PlanItemInfo;
import com.valdeza.ehealth.util.DateUtil2;

import java.util.Calendar;
import java.util.List;

/**
 * This class handle plan item
 */
public class PlanItemAdapter extends BaseRecyclerAdapter {
    List<PlanItemInfo> planItems;
    /**
     * Found from the data: the first item with status 0. setData and setShowStatus set it.
     */
    int firstPendingPosition = 0;
    boolean firstPendingFound = false;
    /**
     * Assigning this field directly skips the rescan and refresh that setShowStatus does.
     */
    public boolean showStatus = false;
    private boolean editable = false;

    public void setData(List<PlanItemInfo> planItems, boolean showStatus, boolean editable) {
        this.planItems = planItems;
        this.showStatus = showStatus;
        this.editable = editable;
        findFirstPending();
        notifyDataSetChanged();
    }

    public void setShowStatus(boolean showStatus) {
        this.showStatus = showStatus;
        findFirstPending();
        notifyDataSetChanged();
    }

    private void findFirstPending() {
        firstPendingFound = false;
        firstPendingPosition = 0;
        // Example: statuses [1, 1, 0, 0] give position 2; with no status 0, the position stays 0
        // and firstPendingFound stays false.
        for (int i = 0; i < getItemCount(); i++) {
            if (planItems.get(i).status == 0) {
                firstPendingPosition = i;
                firstPendingFound = true;
                break;
            }
        }
    }

    public List<PlanItemInfo> getPlanItems() {
        return planItems;
    }

    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        PlanItemInfo itemInfo = getItem(position);
        holder.setText(R.id.tv_title, itemInfo.itemTitle);
        // The first pending item is found from the data in setData and setShowStatus, and rows
        // compare against it. With no pending item, position 0 stands in.
        if (itemInfo.status == 0 && !firstPendingFound) {
            firstPendingPosition = position;
            firstPendingFound = true;
        }
        if (showStatus) {
            holder.getView(R.id.tv_status).setVisibility(View.VISIBLE);
            holder.getView(R.id.iv_arrow).setVisibility(View.VISIBLE);
            TextView tvStatus = (TextView) holder.getView(R.id.tv_status);
            if (itemInfo.status == 1) {
                holder.setTextRes(R.id.tv_status, R.string.complete);
                holder.setTextColorRes(R.id.tv_status, R.color.gray);
                holder.setBackgroundResource(R.id.tv_status, R.drawable.bg_general_frame_blue_gray_selector);
                tvStatus.setSelected(false);
                holder.setTextColorRes(R.id.tv_title, R.color.black);
            } else {
                // Status values other than 1 also come here, so when there is no pending item, the
                // row at position 0 gets go-complete if its status is neither 0 nor 1 and nothing
                // was created today.
                if (position == firstPendingPosition && !hasTodayItem()) {
                    holder.setTextRes(R.id.tv_status, R.string.go_complete);
                    holder.setTextColorRes(R.id.tv_status, R.color.colorPrimary);
                    holder.setBackgroundResource(R.id.tv_status, R.drawable.bg_general_frame_blue_gray_selector);
                    tvStatus.setSelected(true);
                    holder.setTextColorRes(R.id.tv_title, R.color.black);
                } else {
                    holder.setTextRes(R.id.tv_status, R.string.not_start);
                    holder.setTextColorRes(R.id.tv_status, R.color.gray);
                    holder.setBackgroundColor(R.id.tv_status, Color.TRANSPARENT);
                    holder.setTextColorRes(R.id.tv_title, R.color.gray);
                }
            }
        } else {
            // INVISIBLE keeps the space of the status and arrow views, so titles line up the same
            // whether the status is shown or hidden.
            holder.getView(R.id.tv_status).setVisibility(View.INVISIBLE);
            holder.getView(R.id.iv_arrow).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Scans every item on each call, and bindItem calls it for pending rows. An item counts when
     * its timeCreate falls in the current year on the current day of the year; items with an empty
     * timeCreate are skipped. Example: an item created two days before today in the same year
     * gives d = -2 and does not count.
     */
    public boolean hasTodayItem() {
        if (getItemCount() > 0) {
            for (PlanItemInfo item : planItems) {
                String timeCreate = item.timeCreate;
                if (!TextUtils.isEmpty(timeCreate)) {
                    java.util.Calendar calendar = DateUtil2.parseDateTimeToCalendar(timeCreate);
                    Calendar now = Calendar.getInstance();
                    if (calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                        int d = calendar.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR);
                        if (d == 0) {
                            // 今天
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return planItems == null ? 0 : planItems.size();
    }

    public PlanItemInfo getItem(int position) {
        return planItems.get(position);

    }

    public PlanItemInfo getCurrentItem() {
        // With no pending item, firstPendingPosition is 0, so this returns the first item even
        // though its status is not 0; it returns null only for an empty or null list.
        if (getItemCount() > firstPendingPosition) {
            return planItems.get(firstPendingPosition);
        }
        return null;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_plan_item;
    }
}
