/*
 * A one-button, wrap-content dialog with a transparent window whose layout and views are bound in
 * the constructor. It holds prefix, main and suffix texts plus an orange button, and sets no text
 * or listener on any of them itself.
 */
package com.valdeza.ehealth.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.valdeza.ehealth.R;

public class CustomizedButtonsWithoutTitleWindowDialog extends Dialog {
    Button orangeButton;
    private TextView prefixText;
    private TextView text;
    private TextView suffixText;

    public CustomizedButtonsWithoutTitleWindowDialog(Context context) {
        this(context, R.style.dialog_fullscreen);
    }

    public CustomizedButtonsWithoutTitleWindowDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_window_1_buttons_without_title);
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Clearing the window background lets the layout's own shape define the visible edge.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        orangeButton = (Button) findViewById(R.id.dialog_btn_orange);
        prefixText = (TextView) findViewById(R.id.dialog_text_prefix);
        text = (TextView) findViewById(R.id.dialog_text);
        suffixText = (TextView) findViewById(R.id.dialog_text_suffix);
    }
}
