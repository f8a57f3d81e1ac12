/*
 * Shows a plan item's content from its layout in a full-width dialog that the dismiss text closes.
 */
package com.valdeza.ehealth.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdeza.ehealth.R;

public class PlanCompleteDialog extends Dialog {
    TextView dismissText;

    public PlanCompleteDialog(@NonNull Context context) {
        super(context, R.style.dialog_fullscreen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_plan_item);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dismissText = (TextView) findViewById(R.id.tv_dismiss);
        // The listener is attached here after setContentView, because the view only exists once
        // the layout is inflated.
        dismissText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
