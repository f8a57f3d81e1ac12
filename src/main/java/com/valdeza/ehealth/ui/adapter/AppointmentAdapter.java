/*
 * Binds appointment orders into a RecyclerView, optionally preceded by one header row that shows
 * the order total and today's count. hasHeader is fixed at construction and shifts every data
 * position by one: getItemCount adds a row, getItemViewType gives type 1 to position 0 and type 2
 * elsewhere, and getItem subtracts one before indexing. setItems or setItemsWithNumber must supply
 * a list before any data row binds, because getItem indexes items directly. Clicks on the header
 * and on each row's buttons go to itemClickListener with the adapter position, which for data rows
 * still includes the header offset.
 */
package com.valdeza.ehealth.ui.adapter;

import android.content.res.Resources;
import android.net.Uri;
import android.widget.ImageView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.appointment.AppointOrderItem;
import com.valdeza.ehealth.ui.widget.FocusClickListener;
import com.valdeza.ehealth.ui.widget.UserInfoItem;
import com.valdeza.ehealth.util.AppointmentStatusHelper;

import java.util.List;

public class AppointmentAdapter extends BaseRecyclerAdapter {
    private List<AppointOrderItem> items;
    /**
     * Shown only in the header; it stays at its last value, 0 at first, when setItems is used
     * instead of setItemsWithNumber.
     */
    int todayCount;
    /**
     * Set only by the constructor; when false, positions map straight onto items and no header row
     * exists.
     */
    boolean hasHeader;

    public AppointmentAdapter() {
    }

    public AppointmentAdapter(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    public void setItems(List<AppointOrderItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list and today's count together so a single notify refreshes both the header
     * and the rows.
     */
    public void setItemsWithNumber(List<AppointOrderItem> items, int todayCount) {
        this.items = items;
        this.todayCount = todayCount;
        notifyDataSetChanged();
    }

    @Override
    public int getLayoutRes() {
        if (hasHeader) {
            return 0;
        }
        return R.layout.list_item_appoint_item;
    }

    @Override
    public int getItemViewType(int position) {
        if (hasHeader) {
            if (position == 0) {
                return 1;
            }
            return 2;

        }
        return 2;
    }

    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        Resources resources = holder.getItemView().getResources();
        switch (getItemViewType(position)) {
            case 1: {
                holder.setOnClickListener(R.id.item_total, new FocusClickListener(itemClickListener, position));
                // getItemTotal counts only orders, so with three orders the header shows 3 even
                // though getItemCount returns 4.
                holder.setText(R.id.tv_number, resources.getString(R.string.appoint_number_for_today, getItemTotal()));
                ((UserInfoItem) holder.getView(R.id.item_total)).setValue(todayCount + "人");
            }
            break;
            case 2: {
                // getItem removes the header offset, so with a header position 1 reads
                // items.get(0).
                AppointOrderItem item = getItem(position);
                holder.setText(R.id.tv_order_number, String.valueOf(item.orderid));
                holder.setText(R.id.tv_client_name, item.subscribeName);
                holder.setText(R.id.tv_price, resources.getString(R.string.rmb_symbol) + item.price);
                holder.setText(R.id.tv_time, AppointmentStatusHelper.formatSubscribeTime(item));
                holder.setTextRes(R.id.tv_order_status, AppointmentStatusHelper.getStatusTextRes(item.status));
                holder.setTextColorRes(R.id.tv_order_status, AppointmentStatusHelper.getStatusColorRes(item.status));
                // Gender 1 shows the male icon and 0 the female icon; any other value clears the
                // image so a recycled view does not keep the previous row's icon.
                if (item.gender == 1) {
                    holder.setImageResource(R.id.iv_sex, R.drawable.ic_male);
                } else if (item.gender == 0) {
                    holder.setImageResource(R.id.iv_sex, R.drawable.ic_female);
                } else {
                    holder.setImageBitmap(R.id.iv_sex, null);
                }

                ImageView imageView = (ImageView) holder.getView(R.id.iv_user_ava);
                ImageLoaderFactory.getInstance().displayImageResized(holder.getItemView().getContext(), imageView,
                        Uri.parse(item.getPhotoUrl())
                        , true, R.drawable.ic_default_ava, R.drawable.ic_default_ava);


                // Each visibility is recomputed from the status on every bind, so a recycled row
                // never keeps buttons from another status; btn_detail shows for both appointed and
                // complete orders.
                holder.setVisible(R.id.ll_menu, AppointmentStatusHelper.isActiveStatus(item.status));
                holder.setVisible(R.id.btn_cancel, AppointmentStatusHelper.isUnconfirmedStatus(item.status));
                holder.setVisible(R.id.btn_accept, AppointmentStatusHelper.isUnconfirmedStatus(item.status));
                holder.setVisible(R.id.btn_complete, AppointmentStatusHelper.isAppointedStatus(item.status));
                holder.setVisible(R.id.btn_sick_detail, AppointmentStatusHelper.isCompleteStatus(item.status));
                holder.setVisible(R.id.btn_detail, AppointmentStatusHelper.isAppointedStatus(item.status) ||
                        AppointmentStatusHelper.isCompleteStatus(item.status));
                // Listeners are rebuilt on every bind so a recycled view reports its current
                // position, not the one it was first bound at.
                holder.setOnClickListener(R.id.btn_cancel, new FocusClickListener(itemClickListener, position));
                holder.setOnClickListener(R.id.btn_accept, new FocusClickListener(itemClickListener, position));
                holder.setOnClickListener(R.id.btn_complete, new FocusClickListener(itemClickListener, position));
                holder.setOnClickListener(R.id.btn_sick_detail, new FocusClickListener(itemClickListener, position));
                holder.setOnClickListener(R.id.btn_detail, new FocusClickListener(itemClickListener, position));

            }
            break;
        }


    }

    public AppointOrderItem getItem(int position) {
        // The header occupies position 0
        if (hasHeader) {
            position--;
        }
        return items.get(position);
    }


    /**
     * Counts data items only, without the header, and returns 0 before any list is set.
     */
    public int getItemTotal() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemCount() {
        int size = getItemTotal();
        if (hasHeader) {
            size++;
        }
        return size;

    }

    @Override
    public int getItemLayoutRes(int viewType) {
        // Type 2 gets the row layout; every other type, which here is only the header type 1, gets
        // the header layout.
        if (viewType == 2) {
            return R.layout.list_item_appoint_item;
        }
        return R.layout.layout_appoint_head;
    }
}
