/*
 * Bridge object for a WebView, so page script can call its @JavascriptInterface methods against
 * the given Activity.
 */
package com.valdeza.ehealth.model.entity;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.valdeza.ehealth.ui.widget.dialog.ShareDialog2;
import com.valdeza.ehealth.util.ShareUtil;

public class WebViewObject {
    Activity activity;

    public WebViewObject(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void sharePrize() {
        // The share title, message, image and link all come from ShareUtil.
        ShareDialog2 shareDialog = new ShareDialog2(activity,
                ShareUtil.getShareTitle(true), ShareUtil.getShareMessage(),
                ShareUtil.getPrizeImageResId(), ShareUtil.getRegisterUrl(), false);
        shareDialog.showAtBottom();
    }

    @JavascriptInterface
    public void more() {
        activity.finish();
    }

}
