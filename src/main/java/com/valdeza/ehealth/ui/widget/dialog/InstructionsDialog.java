/*
 * Shows instructions from its layout in a full-width dialog that closes when the acknowledgment
 * text is tapped.
 */
package com.valdeza.ehealth.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdeza.ehealth.R;

public class InstructionsDialog extends Dialog implements View.OnClickListener {
    TextView knowText;

    public InstructionsDialog(Context context) {
        super(context, R.style.dialog_fullscreen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_instructions);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        knowText = (TextView) findViewById(R.id.tv_know);
        // The dialog is its own listener, so the tap reaches onClick and dismisses.
        knowText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }
}
