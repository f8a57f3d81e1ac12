/*
 * Lists the service plans for a day under a summary header row. setData replaces both day lists
 * and the service count, and the position methods map onto the chosen list. Position 0 is view
 * type 1, the header; every later position is type 2 and binds the plan at position minus one.
 * showTomorrow picks todayList or tomorrowList and starts false.
 */
package com.valdeza.ehealth.ui.adapter;

import android.net.Uri;
import android.widget.ImageView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.order.OrderPlanInfo;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.ui.widget.FocusClickListener;
import com.valdeza.ehealth.ui.widget.UserInfoItem;
import com.valdeza.ehealth.util.AvatarRes;
import com.valdeza.ehealth.util.DateUtil2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderPlanAdapter extends BaseRecyclerAdapter {
    private List<OrderPlanInfo> todayList = new ArrayList<>();
    private List<OrderPlanInfo> tomorrowList = new ArrayList<>();
    private boolean showTomorrow = false;
    private int serviceCount;
    long timeOffset = 0;


    public void setData(String dateStr, List<OrderPlanInfo> todayList, List<OrderPlanInfo> tomorrowList, int serviceCount) {
        // Null lists become empty ones so getItemCount and getItem can call size and get without
        // null checks.
        todayList = todayList == null ? new ArrayList<OrderPlanInfo>() : todayList;
        tomorrowList = tomorrowList == null ? new ArrayList<OrderPlanInfo>() : tomorrowList;
        this.todayList = todayList;
        this.tomorrowList = tomorrowList;
        this.serviceCount = serviceCount;
        Date date = DateUtil2.parseDate(dateStr);
        Date today = DateUtil2.getToday();
        // Milliseconds between the parsed date and today, e.g. 86400000 when dateStr falls exactly
        // one day after today at the same clock time.
        long dateOffset = date.getTime() - today.getTime();
        timeOffset = dateOffset;
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 1:
                holder.setOnClickListener(R.id.item_total, new FocusClickListener(itemClickListener, position));
                UserInfoItem userInfoItem = holder.getView(R.id.item_total);
                // serviceCount is shown with a unit suffix appended.
                userInfoItem.setValue(String.valueOf(serviceCount) + "人");
                // The header's count leaves itself out: with three plans getItemCount is 4, so the
                // string receives 3.
                holder.setText(R.id.tv_number, holder.getItemView().getResources().getString(R.string.service_number_for_today, getItemCount() - 1));
                break;
            case 2:
                // the header takes position 0
                OrderPlanInfo orderPlanInfo = getItem(position - 1);
                UserInfo clientUserObj = orderPlanInfo.servBaseOrderObj.clientUserObj;
                // With no client user the gender argument falls back to 0, so a default avatar is
                // still chosen.
                int avaRes = AvatarRes.getAvatarByType(clientUserObj != null ? clientUserObj.gender : 0, 1003104L);
                ImageView iv = holder.getView(R.id.iv_ava);
                // Without a client only the local resource is set; otherwise the photo is loaded
                // with avaRes passed for both fallback drawables.
                if (clientUserObj == null) {
                    iv.setImageResource(avaRes);
                } else {
                    ImageLoaderFactory.getInstance().displayImageResized(holder.getItemView().getContext(), iv, Uri.parse(clientUserObj.getPhotoUrl()), true, avaRes, avaRes);
                }
                holder.setText(R.id.tv_sick_name, orderPlanInfo.servBaseOrderObj.sickName);
                holder.setText(R.id.tv_pack_name, orderPlanInfo.servBaseOrderObj.servName);
                break;
        }
    }

    @Override
    public int getItemCount() {
        List<OrderPlanInfo> list = !showTomorrow ? todayList : tomorrowList;
        // The extra 1 is the header row, so an empty list still yields one row.
        return list.size() + 1;
    }

    public OrderPlanInfo getItem(int pos) {
        return showTomorrow ? tomorrowList.get(pos) : todayList.get(pos);
    }

    @Override
    public int getLayoutRes() {
        // Returns 0 because rows take their layout per view type from getItemLayoutRes below.
        return 0;
    }

    @Override
    public int getItemLayoutRes(int itemType) {
        if (itemType == 2) {
            return R.layout.list_item_pack_patient;
        } else {
            return R.layout.layout_service_schedule_head;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return 1;
        else
            return 2;
    }


}
