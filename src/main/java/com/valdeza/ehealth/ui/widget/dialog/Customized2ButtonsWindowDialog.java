/*
 * A wrap-content dialog with a transparent window background, a prefix text, a message text and
 * two buttons. It inflates and binds its views in the constructor, so its setters work before
 * show. The orange button always dismisses. The blue button's text and action come from
 * setBlueButton.
 */
package com.valdeza.ehealth.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.valdeza.ehealth.R;

public class Customized2ButtonsWindowDialog extends Dialog {
    Button blueButton;
    Button orangeButton;
    private TextView prefixText;
    private TextView messageText;

    public Customized2ButtonsWindowDialog(Context context) {
        this(context, R.style.dialog_fullscreen);
    }

    public Customized2ButtonsWindowDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_window_2_buttons);
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Clearing the window background lets the layout's own background shape define the visible
        // dialog.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        blueButton = (Button) findViewById(R.id.dialog_btn_blue);
        orangeButton = (Button) findViewById(R.id.dialog_btn_orange);
        prefixText = (TextView) findViewById(R.id.dialog_text_prefix);
        messageText = (TextView)findViewById(R.id.dialog_text);

        orangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void setBlueButton(int textRes, View.OnClickListener listener) {
        blueButton.setText(textRes);
        // Replaces any previous listener on the blue button.
        blueButton.setOnClickListener(listener);
    }

    public void setMessageRes(int messageRes) {
        messageText.setText(messageRes);
    }

    public void setMessage(CharSequence message) {
        messageText.setText(message);
    }

    public void setPrefixRes(int prefixRes) {
        prefixText.setText(prefixRes);
    }

    /**
     * GONE removes the button from the layout, leaving only the orange one.
     */
    public void hideBlueButton() {
        blueButton.setVisibility(View.GONE);
    }
}
