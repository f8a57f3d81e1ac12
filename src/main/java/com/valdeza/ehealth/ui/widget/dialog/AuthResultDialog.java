/*
 * Shows the outcome of an authentication check in a full-width dialog, choosing its icon and
 * heading from the result code given at construction. On failure, a non-empty message from the
 * caller replaces the tip text; on success the tip is hidden. Tapping confirm closes the dialog,
 * and for a success with an ownerId of zero it first opens the sign list.
 */
package com.valdeza.ehealth.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.util.ActivityLauncher;

public class AuthResultDialog extends Dialog implements View.OnClickListener {
    long ownerId;
    ImageView icon;
    TextView authText;
    TextView tipText;
    TextView confirmText;
    int resultCode;
    String message;

    public AuthResultDialog(Context context, int resultCode, String message, long ownerId) {
        super(context, R.style.dialog_fullscreen);
        this.resultCode = resultCode;
        this.message = message;
        this.ownerId = ownerId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_auth_idcard);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        icon = (ImageView) findViewById(R.id.iv);
        authText = (TextView) findViewById(R.id.tv_auth);
        tipText = (TextView) findViewById(R.id.tv_tip);
        confirmText = (TextView) findViewById(R.id.tv_confirm);

        // 1000 marks a successful authentication
        if (resultCode == 1000) {
            icon.setImageResource(R.drawable.ic_auth_success);
            authText.setText(R.string.auth_success);
            // INVISIBLE rather than GONE keeps the tip's space, so the dialog has the same height
            // for both outcomes.
            tipText.setVisibility(View.INVISIBLE);
        } else {
            icon.setImageResource(R.drawable.ic_auth_fail);
            authText.setText(R.string.auth_fail);
            // A null or empty message leaves the tip text that the layout defines.
            if (!TextUtils.isEmpty(message)) {
                tipText.setText(message);
            }
        }

        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a success with ownerId 0 goes on to the sign list. For example, resultCode
                // 1000 with ownerId 5 only dismisses.
                if (resultCode == 1000 && ownerId == 0L) {
                    ActivityLauncher.openSignList(getContext(), 0);
                }
                dismiss();
            }
        });
    }


    @Override
    public void onClick(View view) {
        dismiss();
    }
}
