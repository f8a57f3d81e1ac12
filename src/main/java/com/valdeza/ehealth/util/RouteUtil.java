package com.valdeza.ehealth.util;

import android.content.Context;
import android.os.Bundle;

import com.valdeza.ehealth.event.BaseEvent;

/** Page routing and error text; hands on to {@link ActivityLauncher}. */
public class RouteUtil {

    public static String getErrorMessage(Context context, BaseEvent event) {
        return ActivityLauncher.getErrorMessage(context, event);
    }

    /** Opens the fragment class in the common page container with the given arguments. */
    public static void startFragment(Context context, String fragmentClassName, Bundle bundle) {
        ActivityLauncher.startCommonPageWithBundle(context, fragmentClassName, bundle);
    }
}
