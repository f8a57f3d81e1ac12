package com.valdeza.ehealth.util.ui;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listeners that ignore repeated taps: a click within 500 ms of the last one passed on is
 * dropped. setClickListener is the same call as setOnClickListener.
 */
public class ViewClickUtil {

    private static final long MIN_INTERVAL_MS = 500;

    public static void setOnClickListener(View view, final View.OnClickListener listener) {
        if (listener == null) {
            view.setOnClickListener(null);
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            private long lastClick = -MIN_INTERVAL_MS;

            @Override
            public void onClick(View v) {
                long now = SystemClock.elapsedRealtime();
                if (now - lastClick >= MIN_INTERVAL_MS) {
                    lastClick = now;
                    listener.onClick(v);
                }
            }
        });
    }

    public static void setClickListener(View view, View.OnClickListener listener) {
        setOnClickListener(view, listener);
    }
}
