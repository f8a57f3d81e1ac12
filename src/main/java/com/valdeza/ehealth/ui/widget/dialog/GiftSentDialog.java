/*
 * Full-width confirmation dialog whose button only dismisses it. In onCreate, the title given to
 * the constructor replaces the layout's title text, unless it is null or empty, in which case the
 * layout's own text stays.
 */
package com.valdeza.ehealth.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.valdeza.ehealth.R;

/**
 * 赠送成功对话框
 */

public class GiftSentDialog extends Dialog implements View.OnClickListener {
    TextView titleView;
    TextView confirmView;

    String title;

    public GiftSentDialog(Context context, String title) {
        super(context, R.style.dialog_fullscreen);
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_gift_send_success);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        confirmView.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the confirm view has this listener, so every call here is a confirm tap.
        dismiss();
    }
}
