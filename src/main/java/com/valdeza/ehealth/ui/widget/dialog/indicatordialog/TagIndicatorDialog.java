/*
 * Builds a bottom action sheet of five full-width text rows in code and passes taps on the four
 * tag actions to one caller-supplied listener. The constructor assembles the rows through addItem,
 * and each row sets this dialog as its click handler. showMenu styles the window and shows it, and
 * onClick closes the sheet before passing the tapped view on. Callers should open it with showMenu
 * rather than show, since only showMenu makes the window transparent, bottom-aligned and
 * full-width.
 */
package com.valdeza.ehealth.ui.widget.dialog.indicatordialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdeza.ehealth.R;

/**
 * The actions on a contact tag, as a sheet at the bottom of the screen: add members
 * (R.id.tv_menu1), rename (R.id.tv_menu2), remove members (R.id.tv_menu3) and delete the tag
 * (R.id.tv_del_tag), then cancel. A tap on an action closes the sheet and goes to the listener
 * with that view, so the listener tells the actions apart by view id.
 */
public class TagIndicatorDialog extends Dialog implements View.OnClickListener {
    private final View.OnClickListener listener;

    public TagIndicatorDialog(Context context, View.OnClickListener listener) {
        super(context);
        this.listener = listener;
        // Window features must be requested before setContentView, or Android throws, so this
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Turns dp into pixels: at density 2.0 each row is 100 px tall and the gap above cancel is
        // 16 px.
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.parseColor("#F2F2F2"));
        // Top margins of 1 px let the grey sheet background show between the white rows as
        // hairline dividers; the first row has none.
        addItem(sheet, R.id.tv_menu1, "添加成员", Color.parseColor("#333333"), density, 0);
        addItem(sheet, R.id.tv_menu2, "修改标签名称", Color.parseColor("#333333"), density, 1);
        addItem(sheet, R.id.tv_menu3, "删除成员", Color.parseColor("#333333"), density, 1);
        addItem(sheet, R.id.tv_del_tag, "删除标签", Color.parseColor("#F25A5A"), density, 1);
        // The cancel row has no id, so onClick only dismisses for it.
        addItem(sheet, View.NO_ID, "取消", Color.parseColor("#999999"), density, (int) (8 * density));
        setContentView(sheet, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setCanceledOnTouchOutside(true);
    }

    private void addItem(LinearLayout sheet, int id, String text, int color, float density, int topMargin) {
        TextView item = new TextView(getContext());
        item.setId(id);
        item.setText(text);
        item.setTextColor(color);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        item.setGravity(Gravity.CENTER);
        item.setBackgroundColor(Color.WHITE);
        item.setOnClickListener(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * density));
        params.topMargin = topMargin;
        sheet.addView(item, params);
    }

    public void showMenu() {
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        show();
    }

    @Override
    public void onClick(View v) {
        // Dismissing first closes the sheet whatever the listener then does.
        dismiss();
        // A null listener is allowed; taps then just close the sheet.
        if (v.getId() != View.NO_ID && listener != null) {
            listener.onClick(v);
        }
    }
}
