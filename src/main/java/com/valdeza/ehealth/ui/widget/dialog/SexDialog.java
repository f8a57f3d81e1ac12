/*
 * Dialog with two options that reports a sex code to a listener: 1 for the male view and 0 for the
 * female view. The code given to the constructor preselects the matching view; any other value
 * leaves both unselected. Tapping either option stores the new code, notifies the listener if
 * there is one and dismisses, and showAtBottom docks the dialog with a slide animation.
 */
package com.valdeza.ehealth.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valdeza.ehealth.R;

public class SexDialog extends Dialog implements View.OnClickListener {


    TextView maleView;
    TextView femaleView;

    /**
     * This -1 is always replaced by the constructor argument.
     */
    int sex = -1;

    public interface OnSexSelectedListener {
        void onSexSelected(int sex);
    }

    OnSexSelectedListener listener;

    public SexDialog(Context context, int sex, OnSexSelectedListener listener) {
        super(context, R.style.dialog_fullscreen);
        this.sex = sex;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_chose_sex);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        initViews();

    }

    private void initViews() {
        maleView = (TextView) findViewById(R.id.tv_male);
        femaleView = (TextView) findViewById(R.id.tv_female);

        if (sex == 1) {
            maleView.setSelected(true);
        } else if (sex == 0) {
            femaleView.setSelected(true);
        }

        maleView.setOnClickListener(this);
        femaleView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_male:
                sex = 1;
                break;
            case R.id.tv_female:
                sex = 0;
                break;
        }
        // The listener may be null; the dialog still dismisses.
        if (listener != null) {
            listener.onSexSelected(sex);
        }
        dismiss();
    }

    public void showAtBottom() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.animBottom);
        show();
    }
}
