/*
 * Supplies ShareHelper with the content to share on each medium and reports the result with a
 * toast. The title, text, link and thumbnail resource are fixed at construction. getShareContent
 * builds a web page by default, swaps in a text post for SINA, and combines the text and link for
 * GENERIC and COPY.
 */
package com.valdeza.ehealth.model.entity;

import android.widget.Toast;

import com.bilibili.socialize.share.core.SocializeMedia;
import com.bilibili.socialize.share.core.shareparam.BaseShareParam;
import com.bilibili.socialize.share.core.shareparam.ShareImage;
import com.bilibili.socialize.share.core.shareparam.ShareParamText;
import com.bilibili.socialize.share.core.shareparam.ShareParamWebPage;
import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.util.ShareHelper;

public class ShareCallback implements ShareHelper.ShareCallback2 {

    private String mTitle;
    private String mContent;
    private String mTargetUrl;
    private int mImgResId;

    /**
     * @param title 标题
     * @param content 内容
     * @param targetUrl 分享链接
     * @param imgResId 图标
     */
    public ShareCallback(String title, String content, String targetUrl, int imgResId) {
        this.mTitle = title;
        this.mContent = content;
        this.mTargetUrl = targetUrl;
        this.mImgResId = imgResId;
    }

    @Override
    public BaseShareParam getShareContent(ShareHelper shareHelper, SocializeMedia medium) {
        BaseShareParam content = new ShareParamWebPage(mTitle, mContent, mTargetUrl);
        ((ShareParamWebPage) content).setThumb(new ShareImage(mImgResId));

        // For SINA the web page and its thumbnail are dropped; title "T" and link "U" give "T U
        // (分享自#" plus the app name and "#)".
        if (medium == SocializeMedia.SINA) {
            content = new ShareParamText(mTitle, mContent);
            content.setContent(mTitle + " " + mTargetUrl + " (分享自#" + ISATApplication.getInstance().getString(R.string.app_name) + "#)");
        }

        // Here the web page is kept, but its text becomes the content plus the link; content "C"
        // and link "U" give "C U".
        if (medium == SocializeMedia.GENERIC || medium == SocializeMedia.COPY) {
            content.setContent(mContent + " " + mTargetUrl);
        }
        return content;
    }

    @Override
    public void onShareComplete(ShareHelper shareHelper, int status) {
        // 200, 202 and 201 map to success, error and cancel toasts; any other code shows nothing.
        if (status == 200) {
            Toast.makeText(ISATApplication.getInstance(), R.string.share_success, Toast.LENGTH_SHORT).show();
        } else if (status == 202) {
            Toast.makeText(ISATApplication.getInstance(), R.string.share_error, Toast.LENGTH_SHORT).show();
        } else if (status == 201) {
            Toast.makeText(ISATApplication.getInstance(), R.string.share_cancel, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onShareStart(ShareHelper shareHelper) {
    }
}
