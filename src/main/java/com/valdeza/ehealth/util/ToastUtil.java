/*
 * The toast's view is built in code on every call: a rounded, dark vertical panel holding the icon
 * with the text under it, shown for the short duration.
 */
package com.valdeza.ehealth.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast with an icon above its text, shown in the middle of the screen. show(Context, int, int)
 * is the same call as showWithIcon.
 */
public class ToastUtil {

    public static void showWithIcon(Context context, int textRes, int iconRes) {
        // The application context is used for every view and for the toast, so none of them holds
        // on to the caller, such as an activity.
        Context app = context.getApplicationContext();
        // There are 16 dp of padding around the panel, and half of that (8 dp) separates the icon
        // from the text.
        int padding = DensityUtil.dp2px(app, 16);

        LinearLayout layout = new LinearLayout(app);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // Black at alpha 0xCC (204 of 255, about 80% opaque), so the screen shows faintly through.
        background.setColor(0xCC000000);
        background.setCornerRadius(DensityUtil.dp2px(app, 8));
        layout.setBackground(background);

        ImageView icon = new ImageView(app);
        icon.setImageResource(iconRes);
        layout.addView(icon);

        TextView text = new TextView(app);
        text.setText(textRes);
        text.setTextColor(Color.WHITE);
        text.setPadding(0, padding / 2, 0, 0);
        layout.addView(text);

        Toast toast = new Toast(app);
        // setView replaces the toast's default text layout with the panel built above.
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void show(Context context, int textRes, int iconRes) {
        showWithIcon(context, textRes, iconRes);
    }
}
