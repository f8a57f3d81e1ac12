/*
 * Shows a full-width sheet with one action row and one cancel row. Tapping the action row passes
 * the tapped view to the caller's listener, and tapping either row closes the dialog. The
 * constructor can replace the action row's label, and showAtBottom docks the sheet to the screen
 * bottom with a slide animation before showing it.
 */
package com.valdeza.ehealth.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.valdeza.ehealth.R;

/**
 * 弹出删除菜单的dialog
 */

public class DeleteMenuDialog extends Dialog implements View.OnClickListener {

    View.OnClickListener listener;

    /**
     * Optional label for the action row; null or empty keeps the layout's own text.
     */
    String text;

    public DeleteMenuDialog(Context context, View.OnClickListener listener) {
        this(context, listener, null);
    }

    public DeleteMenuDialog(Context context, View.OnClickListener listener, String text) {
        super(context, R.style.dialog_fullscreen);
        this.listener = listener;
        this.text = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_delete);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        setupViews();
    }

    private void setupViews() {
        TextView deleteText = (TextView)findViewById(R.id.tv_menu1);
        deleteText.setOnClickListener(this);
        if (!TextUtils.isEmpty(text))
            deleteText.setText(text);
        TextView cancelView = (TextView)findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the cancel row is excluded, so the action row, the only other view wired to this
        // listener, reaches the caller; the dialog closes in both cases.
        if (v.getId() != R.id.tv_cancel)
            listener.onClick(v);
        dismiss();
    }

    public void showAtBottom() {
        Window window = this.getWindow();
        // Gravity and animation are set on the window before show(), so the first appearance
        // already uses them.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.animBottom);
        show();
    }
}
