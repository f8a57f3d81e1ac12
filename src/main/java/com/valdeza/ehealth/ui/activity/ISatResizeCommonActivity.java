package com.valdeza.ehealth.ui.activity;

import android.os.Bundle;
import android.view.WindowManager;

/**
 * The common page whose window shrinks above the soft keyboard (adjustResize) instead of being
 * covered by it; chosen by ActivityLauncher's resize flag.
 */
public class ISatResizeCommonActivity extends ISatCommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onCreate(savedInstanceState);
    }
}
