/*
 * A bottom menu dialog with up to three options plus cancel. Constructor flags set the labels and
 * which rows show. Taps on options go to the caller's listener, which tells them apart by view id,
 * and every tap, cancel included, dismisses the dialog.
 */
package com.valdeza.ehealth.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.valdeza.ehealth.R;

public class PhotoMenuDialog extends Dialog implements View.OnClickListener {

    View.OnClickListener clickListener;
    /**
     * Defaults to true. The first constructor sets it from its argument, the second clears it when
     * either mode is on, and the third passes false.
     */
    boolean showMenu3 = true;
    boolean editMode;
    boolean exitMode;

    public PhotoMenuDialog(Context context, View.OnClickListener listener, boolean showMenu3) {
        super(context, R.style.dialog_fullscreen);
        clickListener = listener;
        this.showMenu3 = showMenu3;
    }

    public PhotoMenuDialog(Context context, View.OnClickListener listener, boolean editMode, boolean exitMode) {
        super(context, R.style.dialog_fullscreen);
        clickListener = listener;
        this.editMode = editMode;
        this.exitMode = exitMode;
        // Either mode hides the third option, so those menus show at most two rows.
        if (editMode || exitMode) {
            this.showMenu3 = false;
        }
    }

    public PhotoMenuDialog(Context context, View.OnClickListener listener) {
       this(context, listener, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_photo);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        initMenu();
    }

    private void initMenu() {
        TextView menu1 = (TextView) findViewById(R.id.tv_menu1);
        menu1.setOnClickListener(this);
        TextView menu2 = (TextView) findViewById(R.id.tv_menu2);
        menu2.setOnClickListener(this);
        TextView menu3 = (TextView) findViewById(R.id.tv_menu3);
        menu3.setOnClickListener(this);
        TextView cancel = (TextView) findViewById(R.id.tv_cancel);
        cancel.setOnClickListener(this);

        // editMode wins when both flags are set, and exitMode is then ignored.
        if (editMode) {
            menu1.setText(R.string.edit_diary);
            menu2.setText(R.string.delete);
        } else if (exitMode) {
            menu1.setText(R.string.exit_plan);
            // Exit mode leaves a single option by hiding the second row and its divider.
            menu2.setVisibility(View.GONE);
            findViewById(R.id.line1).setVisibility(View.GONE);
        }
        if (!showMenu3) {
            menu3.setVisibility(View.GONE);
            findViewById(R.id.line2).setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {
        // Cancel only closes. Other rows reach the caller's listener before the dialog is
        // dismissed.
        if (view.getId() != R.id.tv_cancel) {
            clickListener.onClick(view);
        }
        dismiss();
    }

    public void showAtBottom() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.animBottom);
        super.show();
    }
}
