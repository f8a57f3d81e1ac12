/*
 * Dialog for picking a number on a RulerView; it returns the value together with the caller's
 * ruler type. The constructor converts the stored long into display units according to rulerType.
 * initViews then gives the ruler its arguments and label format for that type, and a change
 * listener keeps rulerValue and the label in step. Confirm dismisses and then hands rulerValue and
 * rulerType to the listener; cancel only dismisses.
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
import com.valdeza.ehealth.ui.widget.RulerView;

public class RulerDialog extends Dialog implements View.OnClickListener {


    TextView cancelView;
    TextView confirmView;
    TextView valueView;
    RulerView rulerView;

    /**
     * Held in display units, not in the units of the constructor's long, and updated on every
     * ruler change.
     */
    float rulerValue;
    int rulerType;

    OnRulerConfirmListener listener;


    public interface OnRulerConfirmListener {
        void onRulerConfirm(float value, int rulerType);
    }

    public RulerDialog(Context context, long param, int rulerType, OnRulerConfirmListener listener) {
        super(context, R.style.dialog_fullscreen);
        this.listener = listener;
        this.rulerType = rulerType;
        // Type 101 treats param as tenths: 1755 becomes 175.5, and 0 falls back to 160.
        if (rulerType == 101) {
            rulerValue = param / 10f;
            if (rulerValue == 0) {
                rulerValue = 160;
            }
        } else if (rulerType == 102) {
            // Type 102 treats param as thousandths: 62500 becomes 62.5, and 0 falls back to 50.
            rulerValue = param / 1000f;
            if (rulerValue == 0) {
                rulerValue = 50;
            }
        } else {
            // Any other type uses param as it is, with no fallback for 0.
            rulerValue = param;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rule);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        initViews();
    }

    private void initViews() {
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        valueView = (TextView) findViewById(R.id.tv_value);
        rulerView = (RulerView) findViewById(R.id.ruler_view);

        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        if (rulerType == 101) {
            // The label is rounded while the value is not: 175.5 shows as "176". The ruler gets 0,
            // 250 and 1 with the current value.
            valueView.setText(Math.round(rulerValue) + "");
            rulerView.setValue(rulerValue, 0, 250, 1);
            rulerView.setOnValueChangeListener(new RulerView.OnValueChangeListener() {
                @Override
                public void onValueChange(float value) {
                    rulerValue = value;
                    valueView.setText(Math.round(rulerValue) + "");
                }
            });
        } else if (rulerType == 102) {
            // The label prints the float directly, so 62.5 shows as "62.5"; the ruler gets 0, 200
            // and 0.1f.
            valueView.setText(rulerValue + "");
            rulerView.setValue(rulerValue, 0, 200, 0.1f);
            rulerView.setOnValueChangeListener(new RulerView.OnValueChangeListener() {
                @Override
                public void onValueChange(float value) {
                    rulerValue = value;
                    valueView.setText(rulerValue + "");
                }
            });
        } else {
            valueView.setText(String.valueOf(Math.round(rulerValue)));
            // Type 202 uses 200 and every other type reaching this branch uses 260, passed with 30
            // and 1.
            float range = rulerType == 202 ? 200 : 260;
            rulerView.setValue(rulerValue, 30, range, 1);
            rulerView.setOnValueChangeListener(new RulerView.OnValueChangeListener() {
                @Override
                public void onValueChange(float value) {
                    // Values are stored rounded, so these types always return whole numbers: 71.6
                    // becomes 72.
                    rulerValue = Math.round(value);
                    valueView.setText(String.valueOf(Math.round(rulerValue)));
                }
            });
        }
    }

    public void showAtBottom() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.animBottom);
        show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_confirm:
                // The dialog is dismissed before the listener runs, and the listener gets the last
                // value from the ruler.
                dismiss();
                listener.onRulerConfirm(rulerValue, rulerType);
                break;
        }
    }
}
