/*
 * Bottom share sheet that sends a news item to social platforms through ShareHelper or, when
 * enabled, to an in-app recipient screen. The full constructor calls the theme constructor with
 * the fullscreen style and builds the ShareHelper from title, content, URL and id. Only that
 * constructor creates the helper that shareTo needs. onCreate wires the cancel button and five
 * platform buttons, and wires the inside-share button only when showInsideShare is set. Every
 * click dismisses first and then dispatches on the view id.
 */
package com.valdeza.ehealth.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bilibili.socialize.share.core.SocializeMedia;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.model.entity.ShareCallback;
import com.valdeza.ehealth.ui.activity.GroupMemberChoseActivity;
import com.valdeza.ehealth.util.ShareHelper;
import com.valdeza.ehealth.util.WebUtil;

public class ShareDialog2 extends Dialog implements View.OnClickListener {

    private ShareHelper shareHelper;
    private boolean showInsideShare = false;

    String newsUrl;

    public ShareDialog2(Activity context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The int newsId goes only into the ShareCallback; the inside-share path reads the news id
     * again from newsUrl.
     */
    public ShareDialog2(Activity context, String shareTitle, String shareContent, int newsId, String newsUrl, boolean showInsideShare) {
        this(context, R.style.dialog_fullscreen);
        this.showInsideShare = showInsideShare;
        this.newsUrl = newsUrl;
        shareHelper = ShareHelper.create(context, new ShareCallback(shareTitle, shareContent, newsUrl, newsId));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        initViews();

    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_cancel)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_share_circle)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_share_wechat_friend)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_share_sina)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_share_qzone)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_share_q_friend)).setOnClickListener(this);
        TextView insideShare = (TextView) findViewById(R.id.tv_share_inside);
        // When this is false the button keeps the visibility set in the layout and gets no click
        // listener.
        if (showInsideShare) {
            insideShare.setVisibility(View.VISIBLE);
            insideShare.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the switch means the sheet closes for every button, cancel included,
        // which needs no case of its own.
        dismiss();
        switch (v.getId()) {
            case R.id.tv_share_inside:
                Intent intent = new Intent(getContext(), GroupMemberChoseActivity.class);
                // These literals are stored as long and boolean extras, so the receiving activity
                // must read groupType with getLongExtra.
                intent.putExtra("groupType", 1l);
                intent.putExtra("share", true);
                // Example: a URL with newsid=42 gives 42. Any exception while parsing, such as
                // non-numeric text, is swallowed and newsId stays 0.
                String str = WebUtil.getQueryParam(newsUrl, "newsid");
                long newsId = 0l;
                try {
                    newsId = Long.valueOf(str);
                } catch (Exception exception) {
                }
                intent.putExtra("newsId", newsId);
                getContext().startActivity(intent);
                break;
            case R.id.tv_share_sina:
                shareTo(SocializeMedia.SINA);
                break;
            case R.id.tv_share_qzone:
                shareTo(SocializeMedia.QZONE);
                break;
            case R.id.tv_share_wechat_friend:
                shareTo(SocializeMedia.WEIXIN);
                break;
            case R.id.tv_share_circle:
                shareTo(SocializeMedia.WEIXIN_MONMENT);
                break;
            case R.id.tv_share_q_friend:
                shareTo(SocializeMedia.QQ);
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Hands the platform to shareHelper, which exists only when the full constructor was used.
     */
    public void shareTo(SocializeMedia platform) {
        shareHelper.share(platform);
    }

    public void showAtBottom() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.animBottom);
        show();
    }

}
