/*
 * Dialog that asks for a gift amount and passes it to a listener when it lies between 50 and 500
 * inclusive. The constructor inflates and wires the views, so the dialog is ready before show. The
 * close icon dismisses. Confirm parses the text as a BigDecimal, and empty, unparsable or
 * out-of-range input shows a toast and keeps the dialog open.
 */
package com.valdeza.ehealth.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.lib.util.ToastUtil;

import java.math.BigDecimal;

/**
 * 礼物定义
 */

public class GiftDialog extends Dialog implements View.OnClickListener{
    ImageView closeIcon;
    EditText amountInput;
    TextView messageView;
    TextView confirmView;

    /**
     * Called only after a valid confirm, and it is not null-checked.
     */
    OnGiftConfirmListener listener;

    public GiftDialog(@NonNull Context context, OnGiftConfirmListener listener) {
        super(context, R.style.NoTitle_Dialog);
        this.listener = listener;
        setContentView(R.layout.layout_send_gift);
        closeIcon =(ImageView) findViewById(R.id.iv_cancle);
        amountInput =(EditText) findViewById(R.id.et_gift);
        messageView =(TextView) findViewById(R.id.tv_msg);
        confirmView =(TextView) findViewById(R.id.tv_confirm);
        closeIcon.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cancle:
                dismiss();
                break;
            case R.id.tv_confirm:
                if (!TextUtils.isEmpty(amountInput.getText())) {
                    BigDecimal decimal;
                    try {
                        // BigDecimal parses decimal input such as 50.5 exactly, and text like "."
                        // or "-" throws NumberFormatException, which is caught below.
                        decimal = new BigDecimal(amountInput.getText().toString());
                    } catch (NumberFormatException e) {
                        ToastUtil.show(getContext(), "");
                        return;
                    }
                    // Both bounds are inclusive: 50 and 500 pass, while 49.99 and 500.01 are
                    // rejected.
                    if (decimal.compareTo(new BigDecimal(50)) < 0 || decimal.compareTo(new BigDecimal(500)) > 0 ) {
                        ToastUtil.show(getContext(), "");
                        return;
                    }
                    // The listener receives the text exactly as typed, not the parsed value, so
                    // "050" arrives as "050".
                    listener.onGiftConfirm(amountInput.getText().toString());
                    dismiss();
                } else {
                    ToastUtil.show(getContext(), "");
                }
                break;
            default:

                break;
        }
    }

    public interface OnGiftConfirmListener{
        void onGiftConfirm(String amount);
    }
}
