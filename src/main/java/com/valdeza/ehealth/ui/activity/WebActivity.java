/*
 * Shows either a remote page or an HTML string in a WebView, with an optional title and header
 * image, all taken from intent extras. loadContent prefers the URL of the "ad" extra over "html",
 * and with neither it loads nothing. JavaScript is enabled and a WebViewObject is exposed to page
 * scripts as "app".
 */
package com.valdeza.ehealth.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.ImageLoaderFactory;
import com.valdeza.ehealth.model.entity.WebViewObject;
import com.valdeza.ehealth.model.entity.org.AdvPic;
import com.valdeza.ehealth.util.LayoutSizes;

/**
 * 通用的加载一个HTML页面
 */
public class WebActivity extends BaseActivity {
    AdvPic advPic;
    String title;
    String html;

    String imgUrl;

    WebView webView;
    TextView tvCenterTitle;

    ImageView ivBg;

    @Override protected void onCreate(
            @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        advPic = intent.getParcelableExtra("ad");
        title = intent.getStringExtra("title");
        html = intent.getStringExtra("html");
        imgUrl = intent.getStringExtra("imgUrl");
        setContentView(R.layout.activity_web);
        initToolbar();
        initWebView();
        loadContent();
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.web_view);
        // Color 0 is fully transparent, so the layout behind the WebView shows through.
        webView.setBackgroundColor(0);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // Scripts in the loaded page reach the @JavascriptInterface methods of WebViewObject
        // through the global name "app".
        webView.addJavascriptInterface(new WebViewObject(this),"app");

        tvCenterTitle = (TextView) findViewById(R.id.tv_center_title);
        ivBg = (ImageView) findViewById(R.id.iv_bg);
    }

    /**
     * 按广告链接或HTML内容加载页面
     */
    public void loadContent() {
        if (advPic != null) {
            webView.loadUrl(advPic.getUrl());
        } else if(html != null){
           // With a null base URL the page gets about:blank as its base, so relative links in the
           // string do not resolve to any server.
           webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
        // An empty or missing title or image URL leaves that view as the layout defines it.
        if(!TextUtils.isEmpty(title)){
            tvCenterTitle.setText(title);
        }
        if(!TextUtils.isEmpty(imgUrl)){
            ivBg.setVisibility(View.VISIBLE);
            ImageLoaderFactory.getInstance().displayImageResized(this, ivBg, Uri.parse(imgUrl), true,
                    R.drawable.ic_org_bg, R.drawable.ic_org_bg);
            // The image height comes from LayoutSizes.getGridItemWidth(0), the same sizing
            // OrgHomeActivity uses for its header.
            ivBg.getLayoutParams().height = LayoutSizes.getGridItemWidth(0);
        }
    }

    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The navigation icon closes the activity.
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_blue);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
    }
}
