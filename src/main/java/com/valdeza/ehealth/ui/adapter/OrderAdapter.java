/*
 * Renders each OrderDetail as a row with order number, service type, price, the accepting user's
 * name and avatar, a status label and an action button. Values come from the order's goods
 * snapshot when it is present; without it the text fields are cleared and defaults are used.
 * OrderUtil turns status, cancel status, end flag and goods type into the label and action text,
 * and taps on the action button go to the inherited itemClickListener with the row position.
 */
package com.valdeza.ehealth.ui.adapter;

import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.order.GoodsSnapInfo;
import com.valdeza.ehealth.model.entity.order.OrderDetail;
import com.valdeza.ehealth.model.entity.user.UserInfo;
import com.valdeza.ehealth.util.AvatarRes;
import com.valdeza.ehealth.util.OrderUtil;

import java.util.List;

public class OrderAdapter extends BaseRecyclerAdapter {


    public List<OrderDetail> orders;

    public void setOrders(List<OrderDetail> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(final CommonViewHolder holder, final int position) {
        final OrderDetail order = getOrder(position);
        final View view = holder.getItemView();
        final Resources resources = view.getResources();
        TextView tvName = (TextView) holder.getView(R.id.tv_name);
        TextView tvServiceType = (TextView) holder.getView(R.id.tv_service_type);
        holder.setText(R.id.tv_order_no, resources.getString(R.string.order_number,
                String.valueOf(order.servId)));
        // Defaults used when the snapshot or its accepting user is missing: goods type 0, an empty
        // name and URL, and the male doctor avatar.
        long goodsType = 0;
        String userName = "";
        int avaResId = R.drawable.ic_doc_male;
        String url = "";
        // Status is kept as a string because OrderUtil's text methods take it as text and the
        // visibility check below compares it with "2".
        String status = String.valueOf(order.status);
        GoodsSnapInfo goodsSnapObj = order.goodsSnapObj;
        if (goodsSnapObj != null) {
            goodsType = goodsSnapObj.goodsType;
            holder.setText(R.id.tv_service_type, goodsSnapObj.goodsTypeName);
            holder.setText(R.id.tv_price,resources.getString(R.string.price_symbol,goodsSnapObj.price));
            UserInfo acceptUserObj = goodsSnapObj.acceptUserObj;
            if (acceptUserObj != null) {
                avaResId = AvatarRes.getDocAvatar(acceptUserObj.gender, true);
                if (acceptUserObj.userName != null) {
                    userName = acceptUserObj.userName;
                }
                url = acceptUserObj.getPhotoUrl();
            }
        } else {
            // Both fields are cleared so that a recycled holder does not keep showing a previous
            // order's service type and price.
            holder.setText(R.id.tv_service_type, "");
            holder.setText(R.id.tv_price,"");
        }
        holder.setText(R.id.tv_order_status, OrderUtil.getOrderStatusText(status, order.cancelStatus, order.isEnd, goodsType));
        holder.setText(R.id.tv_go, OrderUtil.getOrderActionText(status));
        TextView tvGo = (TextView) holder.getView(R.id.tv_go);
        final ImageView imageView = (ImageView) holder.getView(R.id.iv_ava);
        ISATApplication app = ISATApplication.getInstance();
        ImageLoaderFactory.getInstance().displayImageFull(app, imageView, Uri.parse(url), true, true, avaResId, avaResId);
        tvName.setText(userName);
        tvGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(null, v, position);
            }
        });
        // Green is used for statuses OrderUtil reports as level four or higher, and for status 3
        // when the goods type is 2000103; every other case is red.
        if (OrderUtil.isLevelFourOrHigher(order.status)) {
            holder.setTextColorRes(R.id.tv_order_status, R.color.btn_green);
        } else if (order.status == 3 && goodsType == 2000103L) {
            holder.setTextColorRes(R.id.tv_order_status, R.color.btn_green);
        } else {
            holder.setTextColorRes(R.id.tv_order_status, R.color.red);
        }
        holder.setVisible(R.id.iv_ava, true);
        // The action area shows only when status is not "2", the cancel status is 0 or less, and
        // the order is either not ended (isEnd != 1) or has a non-zero evaId; for example, isEnd 1
        // with evaId 0 hides it.
        holder.setVisible(R.id.lin_go, !status.equals("2") && order.cancelStatus <= 0 &&
                (order.isEnd != 1 || order.evaId != 0));

    }

    @Override
    public int getItemCount() {
        return orders == null ? 0 : orders.size();
    }

    public OrderDetail getOrder(int i) {
        return orders.get(i);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_order;
    }
}
