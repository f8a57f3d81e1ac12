/*
 * Lists follow-up users with an avatar, a keyword-highlighted name, a completion percentage and a
 * start date, and grays out rows whose percentage string is exactly "100". setData replaces the
 * list and the search keyword together and refreshes every row. removeItem deletes one row and
 * notifies the RecyclerView so that the later rows rebind at their shifted positions.
 */
package com.valdeza.ehealth.ui.adapter;

import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.followup.VisitUser;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.util.AvatarRes;
import com.valdeza.ehealth.util.DateUtil2;
import com.valdeza.ehealth.util.KeywordHighlighter;

import java.text.SimpleDateFormat;
import java.util.List;

public class CommonUserAdapter extends BaseRecyclerAdapter {

    List<VisitUser> visitUsers;
    public String keyword;
    /**
     * Resolved once from the application instance when the adapter is constructed.
     */
    int highlightColor = ContextCompat.getColor(ISATApplication.getInstance(), R.color.colorPrimary);

    public void setData(List<VisitUser> visitUsers, String keyword) {
        this.visitUsers = visitUsers;
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_common_user;
    }

    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        VisitUser user = getVisitUser(position);
        ImageView ivAva = (ImageView) holder.findView(R.id.iv_ava);
        UserInfo userInfo = user.userObj;
        // The fallback avatar depends on gender plus a fixed type code, and serves as both the
        // placeholder and the error image.
        int defaultIconRes = AvatarRes.getAvatarByType(userInfo.gender, 1003104L);
        ImageLoaderFactory.getInstance().displayImageResized(holder.getItemView().getContext(), ivAva, Uri.parse(userInfo.getPhotoUrl()), true, defaultIconRes, defaultIconRes);
        holder.setText(R.id.tv_name, KeywordHighlighter.highlightKeyword(highlightColor, userInfo.getDocName(), keyword));
        holder.setText(R.id.tv_percent, user.percent + "%");
        holder.setText(R.id.tv_date, formatVisitTime(user.visitTime));
        // This is an exact string comparison, so a value such as "100.0" does not count as
        // complete.
        boolean isComplete = user.percent.equals("100");
        holder.setTextColorRes(R.id.tv_name, isComplete ? R.color.shallow_gray : R.color.black);
        holder.setTextColorRes(R.id.tv_percent, isComplete ? R.color.shallow_gray : R.color.shallow_black);
        holder.setTextColorRes(R.id.tv_date, isComplete ? R.color.shallow_gray : R.color.shallow_black);
    }

    private String formatVisitTime(String time) {
        // Builds a new formatter on each call; the date parsed by DateUtil2 is printed as
        // zero-padded year, month and day between literal characters.
        return new SimpleDateFormat("yyyy年MM月dd日开始").format(DateUtil2.parseDate(time));
    }

    @Override
    public int getItemCount() {
        return visitUsers == null ? 0 : visitUsers.size();
    }

    public VisitUser getVisitUser(int position) {
        return visitUsers.get(position);
    }

    /**
     * For example, removing position 2 from 5 items leaves 4 items and calls
     * notifyItemRangeChanged(2, 2) to rebind the rows that moved up.
     */
    public void removeItem(int position) {
        if(getItemCount() > position) {
            visitUsers.remove(position);
        }
        notifyItemRemoved(position);
        // When the last row was removed, position equals the new count and no later rows need
        // rebinding.
        if(position != getItemCount()) {
            notifyItemRangeChanged(position, getItemCount() - position);
        }
    }
}
