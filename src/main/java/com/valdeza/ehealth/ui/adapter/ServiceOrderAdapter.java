/*
 * Lists service orders, each row showing the package name, image, organization, patient, price and
 * status. ServiceUtils derives the status text and color, the menu visibility and the labels and
 * visibility of both buttons from status, isEnd and evaId. Taps on the organization or either
 * button reach itemClickListener with the row position through FocusClickListener.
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

public class ServiceOrderAdapter extends BaseRecyclerAdapter {
    List<ServiceOrder> orderList;

    public void setData(List<ServiceOrder> orderList) {
        this.orderList = orderList;
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(CommonViewHolder holder, int position) {
        ServiceOrder order = getItem(position);
        holder.setText(R.id.tv_pack_name, order.servName);
        ImageView iv = holder.getView(R.id.iv_pack_img);
        // The pack icon chosen by service type is passed as both fallback drawables for the
        // service image.
        int packRes = ServiceUtils.getPackIconRes(order.servType);
        ImageLoaderFactory.getInstance().displayImageResized(ISATApplication.getInstance(), iv, Uri.parse(order.getServImgUrl()), true, packRes, packRes);
        // Text and visibility of each view are set on every bind, since recycled rows keep
        // whatever the previous order set.
        holder.setVisible(R.id.iv_arrow, true);
        holder.setText(R.id.tv_orgName, order.orgNames);
        holder.setText(R.id.tv_sign_status, ServiceUtils.getOrderStatusText(order.status, order.isEnd));
        // The patient name is shown after a fixed label.
        holder.setText(R.id.tv_sick_name, "就诊人：" + order.sickName);
        holder.setTextColorRes(R.id.tv_sign_status, ServiceUtils.getOrderStatusColorRes(order.status, order.isEnd));
        boolean showMenu = ServiceUtils.canOperateOrder(order.status, order.isEnd, order.evaId);
        holder.setVisible(R.id.ll_menu, showMenu);
        // Each of the three targets gets its own FocusClickListener carrying this row's position.
        holder.setOnClickListener(R.id.tv_orgName, new FocusClickListener(itemClickListener, position));
        holder.setOnClickListener(R.id.btn_left, new FocusClickListener(itemClickListener, position));
        holder.setOnClickListener(R.id.btn_right, new FocusClickListener(itemClickListener, position));
        // The price is formatted into the price_symbol string resource.
        holder.setText(R.id.tv_price, ISATApplication.getInstance().getString(R.string.price_symbol, order.price));
        holder.setVisible(R.id.btn_left, ServiceUtils.isOrderCancelable(order.status, order.isEnd));
        holder.setVisible(R.id.btn_right, ServiceUtils.isOrderActionable(order.status, order.isEnd, order.evaId));
        holder.setTextRes(R.id.btn_left, ServiceUtils.getOrderCancelTextRes(order.status, order.isEnd));
        holder.setTextRes(R.id.btn_right, ServiceUtils.getOrderActionTextRes(order.status, order.isEnd, order.evaId));
    }

    @Override
    public int getItemCount() {
        return orderList == null ? 0 : orderList.size();
    }

    public ServiceOrder getItem(int pos) {
        return orderList.get(pos);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_service_order;
    }
}
