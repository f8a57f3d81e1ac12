package com.valdeza.ehealth.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.ui.fragment.BaseFragment;

/**
 * The common page: shows the one fragment named by the "type" extra (its class name), with the
 * "bundle" extra as its arguments (see ActivityLauncher.startCommonPage*). The fragment answers a
 * startActivityForResult through getActivity().setResult.
 */
public class ISatCommonActivity extends BaseActivity {

    Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        if (savedInstanceState == null) {
            String type = getIntent().getStringExtra("type");
            Bundle bundle = getIntent().getBundleExtra("bundle");
            fragment = BaseFragment.instantiateFragment(type, bundle);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_fragment_container, fragment)
                    .commit();
        } else {
            // Recreated: the fragment manager has put the fragment back already.
            fragment = getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container);
        }
    }

    /**
     * Results of pages the fragment opened with ActivityLauncher.startCommonPageForResult(
     * getActivity(), ...) come to this activity; they are handed on to the fragment. Requests the
     * fragment made itself are routed to it by super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode >> 16) == 0 && fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back is the page's own back (navigation) action, so a page that asks before leaving asks on
     * the back key too.
     */
    @Override
    public void onBackPressed() {
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onNavigationClick();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Full screen (landscape video): status and navigation bars hidden until swiped in.
     */
    public void enterImmersiveMode() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Leaves enterImmersiveMode: the status and navigation bars show again and the page is laid
     * out between them.
     */
    public void setLayoutFullScreen() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * Paints the status bar with the colour resource colorRes (Android 5.0 and later).
     */
    public void setStatusBarColor(int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, colorRes));
        }
    }
}
