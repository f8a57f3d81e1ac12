/*
 * A generic two-button dialog whose title, message, and each button's text, colour and action are
 * set by the caller. Views are only looked up in onCreate, which runs when the dialog is created
 * (e.g. on first show), so the setters must be called after that. Each setter ignores empty text,
 * a colour of zero and a null listener, keeping the layout's defaults for them.
 */
package com.valdeza.ehealth.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valdeza.ehealth.R;

public class CustomDialog extends Dialog {

    TextView titleText;
    TextView messageText;

    Button leftButton;
    Button rightButton;

    public CustomDialog(@NonNull Context context) {
        this(context, R.style.dialog_fullscreen);
    }

    public CustomDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_2_buttons);
        initViews();
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.tv_text1);
        messageText = (TextView) findViewById(R.id.tv_text2);
        leftButton = (Button) findViewById(R.id.btn_left);
        rightButton = (Button) findViewById(R.id.btn_right);
    }

    /**
     * The message view is made visible only when a message is given. A title-only call leaves the
     * message view's visibility as the layout sets it.
     */
    public void setTexts(String title, String message) {
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            messageText.setText(message);
            messageText.setVisibility(View.VISIBLE);
        }
    }

    public void setLeftButton(String text, int textColor, View.OnClickListener listener) {
        if (!TextUtils.isEmpty(text)) {
            leftButton.setText(text);
        }
        // Zero means "no colour", so a colour value of 0 can never be applied through this method.
        if (textColor != 0) {
            leftButton.setTextColor(textColor);
        }
        if (listener != null) {
            leftButton.setOnClickListener(listener);
        }
    }

    public void setRightButton(String text, int textColor, View.OnClickListener listener) {
        if (!TextUtils.isEmpty(text)) {
            rightButton.setText(text);
        }
        if (textColor != 0) {
            rightButton.setTextColor(textColor);
        }
        if (listener != null) {
            rightButton.setOnClickListener(listener);
        }
    }

}
