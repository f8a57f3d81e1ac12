/*
 * A wrap-content, two-button dialog with a transparent window, without a title, and no prefix
 * setter. Its views are bound in the constructor, so its setters may be called before show. The
 * orange button dismisses by default, and setOrangeButton replaces that with the caller's
 * listener.
 */
package com.valdeza.ehealth.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.valdeza.ehealth.R;

public class Customized2ButtonsWithoutTitleWindowDialog extends Dialog {
    private Button blueButton;
    private Button orangeButton;
    private TextView prefixText;
    private TextView messageText;

    public Customized2ButtonsWithoutTitleWindowDialog(@NonNull Context context) {
        this(context, R.style.dialog_fullscreen);
    }

    public Customized2ButtonsWithoutTitleWindowDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_window_2_buttons_without_title);
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Clearing the window background leaves only the layout's drawn shape visible.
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
        blueButton.setOnClickListener(listener);
    }

    public void setOrangeButton(int textRes, View.OnClickListener listener) {
        orangeButton.setText(textRes);
        // This replaces the default dismiss listener from the constructor, so the caller's
        // listener must close the dialog itself if that is wanted.
        orangeButton.setOnClickListener(listener);
    }

    public void setMessage(CharSequence message) {
        messageText.setText(message);
    }

}
