package com.valdeza.ehealth.ui.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valdeza.ehealth.ui.widget.CustomizedProgressDialog;

/**
 * Base of the app's activities: the status-bar look (content drawn under a transparent status bar,
 * dark or light status-bar icons) and a loading dialog.
 */
public class BaseActivity extends AppCompatActivity {

    ProgressDialog progressDialog;

    /**
     * Lays the content out under a transparent status bar. Pages that call this add the status-bar
     * height to their own top spacing.
     */
    public void applyImmersiveStatusBar() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public void setStatusBarTranslucent() {
        applyImmersiveStatusBar();
    }

    public void setStatusBarTransparent() {
        applyImmersiveStatusBar();
    }

    public void setTranslucentStatusBar() {
        applyImmersiveStatusBar();
    }

    public void setTranslucentStatus() {
        applyImmersiveStatusBar();
    }

    public void initStatusBar() {
        applyImmersiveStatusBar();
    }

    public void initWindow() {
        applyImmersiveStatusBar();
    }

    /**
     * darkFont true gives dark status-bar icons (for light pages), false light ones. Android draws
     * dark icons from 6.0 on; older versions keep the light icons.
     */
    public void setStatusBarLightMode(boolean darkFont) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            int visibility = decorView.getSystemUiVisibility();
            if (darkFont) {
                visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                visibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(visibility);
        }
    }

    public void setStatusBarStyle(boolean darkFont) {
        setStatusBarLightMode(darkFont);
    }

    public void applyStatusBarStyle(boolean darkFont) {
        setStatusBarLightMode(darkFont);
    }

    public void showLoading() {
        if (progressDialog == null) {
            progressDialog = new CustomizedProgressDialog(this);
        }
        progressDialog.show();
    }

    public void dismissLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
