/*
 * Dialog that collects a required text reason and records whether the user confirmed it. The
 * constructor stores a hint string resource; onCreate inflates the layout, stretches the window to
 * full width and wires both buttons, and showAtBottom docks the window at the bottom with a slide
 * animation before showing. isConfirmed and getReason report the outcome once the dialog is
 * dismissed, and getReason needs onCreate to have run, because reasonInput is bound there.
 */
package com.valdeza.ehealth.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.lib.util.ToastUtil;

public class CancelSignDialog extends Dialog implements View.OnClickListener {
    private TextView commitView;
    private TextView cancelView;
    private EditText reasonInput;

    /**
     * Only onClick sets this, so closing by an outside touch or the back key leaves it false.
     */
    private boolean confirmed = false;
    private int hintResId;

    public CancelSignDialog(Context context, int hintId) {
        super(context, R.style.dialog_fullscreen);
        hintResId = hintId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cancel_sign);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        initViews();
    }

    private void initViews() {
        commitView = (TextView) findViewById(R.id.tv_commit);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        reasonInput = (EditText) findViewById(R.id.et_reason);
        setCanceledOnTouchOutside(true);
        reasonInput.setHint(hintResId);

        commitView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    public void showAtBottom() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.animBottom);
        show();
    }

    public String getReason() {
        return reasonInput.getText().toString();
    }

    @Override
    public void onClick(View v) {
        // Any click other than commit counts as cancel, so the cancel button dismisses at once
        // with the flag false.
        confirmed = v == commitView;
        if (confirmed && TextUtils.isEmpty(getReason())) {
            // 点击确定，没有输入理由，则给出提示
            ToastUtil.show(getContext(), R.string.please_input_reason);
            // Reset so a blank confirm is never reported as confirmed while the dialog stays open
            // for input.
            confirmed = false;
            return;
        }

        dismiss();
    }

    public boolean isConfirmed() {
        return confirmed;
    }
}
