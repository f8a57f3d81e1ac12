/*
 * Shows service orders, each with the service name, a patient name and an image. The image is the
 * client's photo when one is attached, and otherwise an icon for the service type. The order
 * status decides which actions are visible. Cancel, confirm and message taps go through
 * FocusClickListener objects built from the item listener and the row position.
 */
package com.valdeza.ehealth.ui.adapter;

import android.net.Uri;
import android.widget.ImageView;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.order.ServiceOrder;
import com.valdeza.ehealth.ui.widget.FocusClickListener;
import com.valdeza.ehealth.util.ServiceUtils;

import java.util.List;

public class ServiceOrderAdapter3 extends BaseRecyclerAdapter {

    List<ServiceOrder> orders;

    public void setOrders(List<ServiceOrder> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    public List<ServiceOrder> getOrders(){
        return orders;
    }

    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        final ServiceOrder order = getOrder(position);
        ImageView imgView = (ImageView) holder.getView(R.id.iv_pack_img);
        // The icon is looked up even when a photo is shown, because it also serves as the
        // placeholder and error image for the photo load.
        int logoId = ServiceUtils.getPackIconRes(order.servType);
        holder.setText(R.id.tv_pack_name,order.servName);
        if (order.clientUserObj == null) {
            imgView.setImageResource(logoId);
        } else {
            ImageLoaderFactory.getInstance().displayImageResized(ISATApplication.getInstance(),imgView, Uri.parse(order.clientUserObj.getPhotoUrl()),true, logoId, logoId);
        }
        holder.setText(R.id.tv_sick_name,order.sickName);

        // Status 2 shows the menu holding cancel and confirm, and status 3 shows the message
        // button. Any other status shows neither.
        boolean waitUse = order.status==2;
        holder.setVisible(R.id.ll_menu,waitUse);
        boolean waitFinish = order.status==3;
        holder.setVisible(R.id.tv_msg,waitFinish);
        // All three buttons get listeners whether or not they are visible. Each listener is built
        // from the same item listener and position.
        holder.setOnClickListener(R.id.tv_cancel,new FocusClickListener(itemClickListener,position));
        holder.setOnClickListener(R.id.tv_confirm,new FocusClickListener(itemClickListener,position));
        holder.setOnClickListener(R.id.tv_msg,new FocusClickListener(itemClickListener,position));
    }

    public ServiceOrder getOrder(int position){
        return orders.get(position);
    }

    @Override
    public int getItemCount() {
        return orders==null?0:orders.size();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_order_common;
    }

}
