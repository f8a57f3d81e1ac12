/*
 * Binds a list of OrderDetail records to rows showing the service name and the client's avatar.
 * setOrders swaps the list and refreshes, and each row's cancel, confirm and message buttons pass
 * the row position to the inherited itemClickListener through FocusClickListener.
 */
package com.valdeza.ehealth.ui.adapter;

import android.net.Uri;
import android.widget.ImageView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.order.OrderDetail;
import com.valdeza.ehealth.ui.widget.FocusClickListener;

import java.util.List;

/**
 * 在线医生订单
 */
public class OnlineOrderAdapter extends BaseRecyclerAdapter {

    List<OrderDetail> orders;

    public void setOrders(List<OrderDetail> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(final CommonViewHolder holder, final int position) {
        // getOrder indexes the list directly, so this relies on getItemCount having reported the
        // size of this same list.
        OrderDetail order = getOrder(position);
        holder.setText(R.id.tv_client_name,order.servName);
        ImageView imageView = (ImageView) holder.getView(R.id.iv_user_ava);
        ISATApplication app = ISATApplication.getInstance();
        //头像
        ImageLoaderFactory.getInstance().displayImageResized(app, imageView, Uri.parse(order.clientUserObj.getPhotoUrl()), true
                , R.drawable.ic_default_ava, R.drawable.ic_default_ava);
        // Cancel and confirm show together only for status 2, and the message button only for
        // status 3; any other status hides all three.
        holder.setVisible(R.id.tv_cancel,order.status==2);
        holder.setVisible(R.id.tv_confirm,order.status==2);
        holder.setOnClickListener(R.id.tv_cancel,new FocusClickListener(itemClickListener,position));
        holder.setOnClickListener(R.id.tv_confirm,new FocusClickListener(itemClickListener,position));
        holder.setVisible(R.id.tv_msg,order.status==3);
        // Listeners are attached even to hidden buttons, so visibility alone decides whether they
        // can be tapped.
        holder.setOnClickListener(R.id.tv_msg,new FocusClickListener(itemClickListener,position));
    }

    public OrderDetail getOrder(int i) {
        return orders.get(i);
    }

    @Override
    public int getItemCount() {
        return orders == null ? 0 : orders.size();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_online_order;
    }
}
