/*
 * Lists coupons in one of two modes. In the normal mode, each row is styled by one status value
 * for the whole list, and a use button reports clicks through the item listener. In the select
 * mode, the rows offer a single-choice picker that keeps the chosen coupon in selectedCoupon. The
 * mode is fixed by which constructor is used. The list-wide `selected` flag is set by
 * setCouponsWithSelectMode and only affects the select mode.
 */
package com.valdeza.ehealth.ui.adapter;

import android.text.TextUtils;
import android.view.View;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.coupon.Coupon;
import com.valdeza.ehealth.ui.widget.FocusClickListener;

import java.util.List;

public class CouponAdapter extends BaseRecyclerAdapter{

    List<Coupon> coupons;
    /**
     * Status shared by every row in the normal mode. The value 1 gets the highlighted style and
     * the use button; any other value shows the status icon.
     */
    long status;
    boolean selectMode=false;
    Coupon selectedCoupon;
    /**
     * Whether the whole list is currently choosable in the select mode. When false, rows are
     * grayed and the choose marker is hidden.
     */
    boolean selected = true;

    public CouponAdapter(){
    }

    public CouponAdapter(long status){
        this.status = status;
    }

    public CouponAdapter(boolean selectMode){
        this.selectMode = selectMode;
    }

    public void setCouponsWithSelectMode(boolean selected,List<Coupon> coupons) {
        this.selected = selected;
        this.coupons = coupons;
        notifyDataSetChanged();
    }

    public void setCoupons(List<Coupon> coupons) {
        this.coupons = coupons;
        notifyDataSetChanged();
    }

    public Coupon getSelectedCoupon(){
        return selectedCoupon;
    }

    public void bindItem(CommonViewHolder holder,int position){
        final Coupon coupon = getCoupon(position);
        holder.setText(R.id.tv_type_name, coupon.coupTypeName);
        holder.setText(R.id.tv_busi_name,"("+ coupon.busiTypesName+")");
        holder.setText(R.id.tv_money,String.valueOf(coupon.money));
        holder.setText(R.id.tv_money_desc, coupon.moneyDesp);
        holder.setText(R.id.tv_date, coupon.getStartTime()+"至"+coupon.getEndTIme());
        // The icon is the used-icon when useTime has text, and the expired-icon otherwise. It
        // stays hidden in the select mode and whenever status is 1.
        holder.setImageResource(R.id.iv_status,TextUtils.isEmpty(coupon.useTime)?R.drawable.ic_coupon_expire:R.drawable.ic_coupon_used);
        if(selectMode){
            holder.setBackgroundResource(R.id.ll_top,selected?R.drawable.ic_coupon_blue:R.drawable.ic_coupon_gray);
            holder.setVisible(R.id.iv_status,false);
            holder.setVisible(R.id.tv_use,false);
            holder.setVisible(R.id.iv_chose,selected);
            holder.setTextColorRes(R.id.tv_yuan,selected?R.color.colorPrimary:R.color.gray_text);
            holder.setTextColorRes(R.id.tv_money,selected?R.color.colorPrimary:R.color.gray_text);
            // Rows match selectedCoupon by coupId, not by reference, so a new list holding an
            // equal coupon still shows it as chosen.
            holder.getView(R.id.iv_chose).setSelected(selectedCoupon!=null&&selectedCoupon.coupId==coupon.coupId);
            holder.setOnClickListener(R.id.iv_chose, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The marker's selected state shows whether this row is the current choice.
                    // Tapping it again clears the choice, and tapping any other row replaces the
                    // choice. Rebinding every row keeps at most one marker selected.
                    if(v.isSelected()){
                        selectedCoupon = null;
                    }else {
                        selectedCoupon = coupon;
                    }
                    notifyDataSetChanged();
                }
            });
            // The select mode ends here so that the status-based styling below does not overwrite
            // it.
            return;
        }
        holder.setBackgroundResource(R.id.ll_top,status==1?R.drawable.ic_coupon_blue:R.drawable.ic_coupon_gray);
        holder.setTextColorRes(R.id.tv_yuan,status==1?R.color.colorPrimary:R.color.gray_text);
        holder.setTextColorRes(R.id.tv_money,status==1?R.color.colorPrimary:R.color.gray_text);
        holder.setVisible(R.id.iv_status,status!=1);
        holder.setVisible(R.id.tv_use,status==1);
        // The use button gets a FocusClickListener built from the item listener and this row's
        // position.
        holder.setOnClickListener(R.id.tv_use,new FocusClickListener(itemClickListener,position));
        holder.setVisible(R.id.iv_chose,false);
    }

    @Override
    public int getItemCount() {
        return coupons==null?0:coupons.size();
    }

    public Coupon getCoupon(int position){
        return coupons.get(position);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_coupon;
    }

}
