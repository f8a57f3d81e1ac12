/*
 * Turns the raw vertical offsets an AppBarLayout reports into three states and passes only changes
 * of state to the subclass hook. Each offset is compared with zero and with the layout's total
 * scroll range, onStateChanged fires when the result differs from the stored state, and then the
 * state is stored. The stored state starts as IDLE, so a first offset in mid-scroll reports
 * nothing.
 */
package com.valdeza.ehealth.util;

import android.support.design.widget.AppBarLayout;

/**
 * Appbar状态监听器, 通过偏移量判断展开、折叠或中间状态
 */
public abstract class AppBarStateListener implements AppBarLayout.OnOffsetChangedListener {

    public enum AppBarState {
        EXPANDED, COLLAPSED, IDLE
    }

    private AppBarState state = AppBarState.IDLE;

    /**
     * 通过监听AppBar的偏移量能够知道AppBar的状态
     */
    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (verticalOffset == 0) {
            if (state != AppBarState.EXPANDED) {
                onStateChanged(appBarLayout, AppBarState.EXPANDED);
            }
            state = AppBarState.EXPANDED;
        }
        else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            if (state != AppBarState.COLLAPSED) {
                onStateChanged(appBarLayout, AppBarState.COLLAPSED);
            }
            state = AppBarState.COLLAPSED;
        }
        else {
            if (state != AppBarState.IDLE) {
                onStateChanged(appBarLayout, AppBarState.IDLE);
            }
            state = AppBarState.IDLE;
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, AppBarState state);
}
