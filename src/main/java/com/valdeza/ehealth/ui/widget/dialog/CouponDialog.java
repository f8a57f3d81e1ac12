/*
 * Displays one coupon in a full-width dialog that its close icon dismisses. onCreate binds the
 * views and then fills them from the coupon given at construction. The top background and the
 * colour of the amount depend on the coupon's status.
 */
package com.valdeza.ehealth.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.coupon.Coupon;

public class CouponDialog extends Dialog implements View.OnClickListener{

    private LinearLayout topLayout;
    private TextView typeNameText;
    private TextView busiNameText;
    private TextView moneyText;
    private TextView yuanText;
    private TextView moneyDescText;
    private TextView dateText;

    private Coupon coupon;

    public CouponDialog(Context context, Coupon coupon) {
        super(context, R.style.dialog_fullscreen);
        this.coupon = coupon;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_coupon);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        topLayout = (LinearLayout) findViewById(R.id.ll_top);
        typeNameText = (TextView) findViewById(R.id.tv_type_name);
        busiNameText = (TextView) findViewById(R.id.tv_busi_name);
        moneyText = (TextView) findViewById(R.id.tv_money);
        yuanText = (TextView) findViewById(R.id.tv_yuan);
        moneyDescText = (TextView) findViewById(R.id.tv_money_desc);
        dateText = (TextView) findViewById(R.id.tv_date);

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // bindCoupon needs the views found above, so it runs last.
        bindCoupon();
    }

    /**
     * Can be called again after onCreate to refresh the views. Before onCreate the views are null.
     * A null coupon leaves the layout's defaults.
     */
    public void bindCoupon() {
        if (coupon == null) {
            return;
        }

        typeNameText.setText(coupon.coupTypeName);
        // The business type names appear in parentheses, e.g. "A" becomes "(A)".
        busiNameText.setText("(" + coupon.busiTypesName + ")");
        moneyText.setText(String.valueOf(coupon.money));
        moneyDescText.setText(coupon.moneyDesp);
        // The start and end times are joined by a fixed separator character into one range.
        dateText.setText(coupon.getStartTime() + "至" + coupon.getEndTIme());

        // status 1: coupon still usable
        topLayout.setBackgroundResource(coupon.status == 1L ?
                R.drawable.ic_coupon_blue : R.drawable.ic_coupon_gray);

        // The currency label and the amount follow the same status test as the background, so all
        // three agree.
        yuanText.setTextColor(ContextCompat.getColor(getContext(),
                coupon.status == 1L ? R.color.colorPrimary : R.color.gray_text));

        moneyText.setTextColor(ContextCompat.getColor(getContext(),
                coupon.status == 1L ? R.color.colorPrimary : R.color.gray_text));
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }
}
