/*
 * Sets up WebViews and builds page URLs, share titles, trimmed summaries and query lookups for
 * news and plan content.
 */
package com.valdeza.ehealth.util;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.model.entity.news.News;

/**
 * @ClassName: WebUtil
 */
public class WebUtil {

    public static void setupWebView(final WebView webView) {
        webView.setBackgroundColor(0);
        // JavaScript must be on for the image-resizing script injected after each load to run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs on every finished load and caps each image at the view width, keeping its
                // aspect ratio through automatic height.
                webView.loadUrl(
                        "javascript:(function(){" + "var objs = document.getElementsByTagName('img'); "
                                + "for(var i=0;i<objs.length;i++)  " + "{" + "var img = objs[i];       "
                                + "img.style.maxWidth = '100%'; img.style.height = 'auto';  " + "}" + "})()");
            }
        });
    }

    public static String getNewsUrl(long newsId) {
        // The logged-in user's id goes in as userId, as it does in getPlanUrl.
        return "http://vip.sample.example/view/news.aspx" + "?equtype=1&newsid=" + newsId + "&userId=" + ISATApplication.getLoginUserId();
    }

    public static String getPlanUrl(long planId) {
        return "http://vip.sample.example/m/plan.aspx" + "?id=" + planId + "&userId=" + ISATApplication.getLoginUserId();
    }

    public static String getNewsShareTitle(News news) {
        if (news != null) {
            // Source "X" with title "T" gives 【X】T; null news gives an empty string.
            return "【" + news.getSrcName() + "】" + news.title;
        }
        return "";
    }

    public static String truncateSummary(String summary) {
        if (summary != null) {
            summary = HtmlUtil.stripHtml(summary);
            // Markup is stripped first, so the 500-character cap counts visible text; longer
            // results keep their first 500 characters, and null passes through unchanged.
            if (summary.length() >= 500) {
                summary = summary.substring(0, 500);
            }
        }
        return summary;
    }

    /**
     * extractQuery lowercases the whole URL, so name must be lowercase to match and values come
     * back lowercase: "a?ID=5&x=1" with "id" gives "5". Pairs with no non-empty value are skipped,
     * and "a=b=c" yields "b".
     */
    public static String getQueryParam(String url, String name) {
        String query = extractQuery(url);
        if (query == null) {
            return "";
        }
        String[] params = query.split("[&]");
        for (String param : params) {
            String[] p = param.split("[=]");
            if (p.length > 1) {
                if (p[0].equals(name)) {
                    return p[1];
                }
            }
        }
        return "";
    }

    private static String extractQuery(String url) {
        url = url.trim().toLowerCase();
        String query = null;
        String[] turls = url.split("[?]");
        // When the URL holds several '?', the loop keeps only the text after the last one; a URL
        // with none returns null.
        if (url.length() > 1 && turls.length > 1) {
            for (int k = 1; k < turls.length; k++) {
                query = turls[k];
            }
        }
        return query;
    }

}
