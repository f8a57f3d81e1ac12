/*
 * Tracks whether an activity of the app is on screen, using activity lifecycle callbacks on one
 * shared instance. A resume marks the app visible at once, while a pause only schedules a check
 * 500 ms later. If no activity resumes within that window, the check clears the visible flag. The
 * delay keeps switches between the app's own activities, where one pauses just before the next
 * resumes, from counting as going to the background.
 */
package com.valdeza.ehealth.util.chat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

/**
 * @brief App前后台状态机
 * 
 */
public class AppForegroundTracker implements Application.ActivityLifecycleCallbacks
{
    private static String TAG = "b";
    private final int BACKGROUND_DELAY_MS = 500;  // 500毫秒延时
    /**
     * Starts false, so isForeground reports background until the first activity resumes.
     */
    private boolean visible = false;
    private boolean paused = true;
    private Handler handler = new Handler();
    private Runnable pendingBackgroundCheck;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        paused = false;
        visible = true;
        if (pendingBackgroundCheck != null) {
            // Cancelling the pending check means a pause followed quickly by this resume keeps the
            // app counted as foreground.
            handler.removeCallbacks(pendingBackgroundCheck);
        }
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        paused = true;
        if (pendingBackgroundCheck != null) {
            handler.removeCallbacks(pendingBackgroundCheck);
        }

        handler.postDelayed(pendingBackgroundCheck = new Runnable()
        {
            @Override
            public void run()
            {
                if (visible && paused) {
                    visible = false;
                    Log.i(TAG, "went background");
                } else {
                    Log.i(TAG, "still foreground");
                }
            }
        }, BACKGROUND_DELAY_MS);
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
    }

    public boolean isForeground()
    {
        return visible;
    }

    private static AppForegroundTracker INSTANCE = new AppForegroundTracker();

    public static AppForegroundTracker getInstance()
    {
        return INSTANCE;
    }

    private AppForegroundTracker()
    {
    }
}
