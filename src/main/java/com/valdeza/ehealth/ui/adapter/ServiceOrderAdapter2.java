/*
 * Lists service orders as search results: each row shows the client's avatar and name, the service
 * name and a formatted accept date. setData swaps the order list and the search keyword together
 * and refreshes, and the keyword is highlighted in the client name and the service name using the
 * primary color.
 */
package com.valdeza.ehealth.ui.adapter;

import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.order.ServiceOrder;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.util.AvatarRes;
import com.valdeza.ehealth.util.DateUtil2;
import com.valdeza.ehealth.util.KeywordHighlighter;

import java.text.SimpleDateFormat;
import java.util.List;

public class ServiceOrderAdapter2 extends BaseRecyclerAdapter {
    List<ServiceOrder> orders;
    /**
     * Search term handed to KeywordHighlighter; it is public, so assigning it directly does not
     * refresh rows the way setData does.
     */
    public String keyword;
    /**
     * Resolved once from the application context when the adapter is created.
     */
    int highlightColor =  ContextCompat.getColor(ISATApplication.getInstance(), R.color.colorPrimary);


    public void setData(List<ServiceOrder> orders, String keyword) {
        this.orders = orders;
        this.keyword = keyword;
        notifyDataSetChanged();
    }


    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        ServiceOrder order = getItem(position);
        ImageView iv_ava = (ImageView) holder.getView(R.id.iv_ava);
        UserInfo clientUserObj = order.clientUserObj;
        // The avatar and name come from the client user object, and are cleared when the order has none.
        if(clientUserObj != null){
            // Picks the fallback avatar drawable by the client's gender; the long is passed
            // through as it stands.
            int res= AvatarRes.getAvatarByType(clientUserObj.gender, 1003104L);
            ImageLoaderFactory.getInstance().displayImageResized(holder.getItemView().getContext(), iv_ava, Uri.parse(clientUserObj.getPhotoUrl()), true, res, res);
            holder.setText(R.id.tv_name, KeywordHighlighter.highlightKeyword(highlightColor,clientUserObj.getDocName(), keyword));
        } else {
            // Without this, a recycled row would keep the avatar and name of the order it showed
            // before.
            iv_ava.setImageDrawable(null);
            holder.setText(R.id.tv_name, "");
        }
        
        holder.setText(R.id.tv_percent, KeywordHighlighter.highlightKeyword(highlightColor,order.servName, keyword));
        holder.setText(R.id.tv_date, formatDate(order.acceptTime));

    }

    private String formatDate(String acceptTime) {
        // Builds a new formatter on each call with the default locale; fields are zero-padded, so
        // month 3 prints as 03, and Chinese unit characters plus a suffix follow the fields.
        return new SimpleDateFormat("yyyy年MM月dd日开始").format(DateUtil2.parseDate(acceptTime));
    }


    @Override
    public int getItemCount() {
        // Zero until setData supplies a list.
        return orders == null ? 0 : orders.size();
    }

    public ServiceOrder getItem(int position) {
        return orders.get(position);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_common_user;
    }
}
