/*
 * Shows a visit schedule for a selected date as one header row followed by one row per visit user.
 * setData stores the main and alternate lists, replacing null with empty lists, along with the
 * total count and the offset of the selected date from today. getItemViewType returns 1 for
 * position 0 and 2 for every other position, and getItemLayoutRes maps those types to layouts.
 * Adapter positions run one ahead of list indices, so user rows read getVisitUser(position - 1)
 * and getItemCount adds one for the header. useAltList selects which of the two lists both
 * getItemCount and getVisitUser read.
 */
package com.valdeza.ehealth.ui.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.followup.VisitUser;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.ui.widget.FocusClickListener;
import com.valdeza.ehealth.ui.widget.UserInfoItem;
import com.valdeza.ehealth.util.AvatarRes;
import com.valdeza.ehealth.util.DateUtil2;
import com.valdeza.ehealth.util.HealthUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VisitListAdapter extends BaseRecyclerAdapter {

    /**
     * Starts empty so that getItemCount returns 1 (header only) before setData is called.
     */
    private List<VisitUser> visitUsers = new ArrayList<>();
    private List<VisitUser> altVisitUsers = new ArrayList<>();
    private boolean useAltList = false;

    /**
     * Shown in the header and set independently of the list sizes.
     */
    private int visitTotal;
    //所选日期与今天的时间差
    private long timeOffset = 0L;

    public void setData(String date, List<VisitUser> visits, List<VisitUser> altVisits, int total) {
        if (visits == null) {
            visits = new ArrayList<>();
        }
        if (altVisits == null) {
            altVisits = new ArrayList<>();
        }
        this.visitUsers = visits;
        this.altVisitUsers = altVisits;
        this.visitTotal = total;
        Date d = DateUtil2.parseDate(date);
        Date now = DateUtil2.getToday();
        // Negative when the selected date is before today; bindItem uses it only to choose the
        // text color of rows that are not yet visited.
        timeOffset = d.getTime() - now.getTime();

        notifyDataSetChanged();
    }

    @Override
    public int getLayoutRes() {
        return 0;
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        switch (viewType) {
            case 2:
                return R.layout.list_item_schedule_visit;

            // Any type other than 2, which here means header type 1, gets the head layout.
            default:
                return R.layout.layout_visit_head;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        }
        return 2;
    }

    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 1:
                // FocusClickListener receives the shared item listener and the header's position,
                // 0.
                holder.setOnClickListener(R.id.item_total, new FocusClickListener(itemClickListener, position));
                ((UserInfoItem) holder.findView(R.id.item_total)).setValue(String.valueOf(visitTotal) + "人");
                // Subtracting one excludes the header: for example, 3 users give an item count of
                // 4 and the header shows 3.
                holder.setText(R.id.tv_number, holder.getItemView().getResources().getString(R.string.visit_number_for_today, getItemCount() - 1));
                break;

            case 2:
                // Converts the adapter position to a list index, because position 0 is the header.
                VisitUser doctorUser = getVisitUser(position - 1);
                UserInfo userObj = doctorUser.userObj;
                //显示头像
                int defaultIconRes = AvatarRes.getAvatarByType(userObj.gender, 1003104L);
                ImageView ivHead = (ImageView)holder.findView(R.id.iv_ava);
                ImageLoaderFactory.getInstance().displayImageResized(holder.getItemView().getContext(), ivHead, Uri.parse(userObj.getPhotoUrl()), true, defaultIconRes, defaultIconRes);

                holder.setText(R.id.tv_name, userObj.getDocName());
                // When status is 1 the row shows the percentage; otherwise it shows the type
                // names.
                boolean isVisited = doctorUser.status == 1L;
                holder.setText(R.id.tv_value, isVisited ? doctorUser.percent + "%" : doctorUser.typeNames);
                // Gender 1 and 0 select the male and female labels; any other value hides the
                // label.
                if(userObj.gender == 1) {
                    holder.setTextRes(R.id.tv_sex, R.string.male);
                    holder.setVisible(R.id.tv_sex, true);
                } else if(userObj.gender == 0) {
                    holder.setTextRes(R.id.tv_sex, R.string.female);
                    holder.setVisible(R.id.tv_sex, true);
                } else {
                    holder.setVisible(R.id.tv_sex, false);
                }

                // Visibility is set on every bind so a recycled row does not keep the previous
                // user's age.
                boolean hasBirth = !TextUtils.isEmpty(userObj.birth);
                holder.setVisible(R.id.tv_age, hasBirth);
                if(hasBirth)
                    holder.setText(R.id.tv_age, HealthUtil.getAgeFromBirthday(userObj.birth) +"岁");

                // Color priority: visited rows first, then a selected date before today, otherwise
                // black.
                if (isVisited) holder.setTextColorRes(R.id.tv_value, R.color.colorPrimary);
                //所选日期早于今天
                else if (timeOffset < 0) holder.setTextColorRes(R.id.tv_value, R.color.yellow);
                else holder.setTextColorRes(R.id.tv_value, R.color.black);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The +1 is for the header row, so the count is never below 1.
        return (useAltList ? altVisitUsers : visitUsers).size() + 1;
    }

    /**
     * Takes a list index, not an adapter position.
     */
    public VisitUser getVisitUser(int position) {
        return useAltList ? altVisitUsers.get(position) : visitUsers.get(position);
    }
}
