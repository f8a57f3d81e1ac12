/*
 * Shows a bottom sheet of share targets for one image and title. Tapping a target closes the sheet
 * and asks ShareHelper to share to that platform. ShareHelper calls back getShareContent to build
 * the content and onShareComplete to report the outcome, which this dialog shows as a toast. Two
 * target rows are hidden, and only the visible targets and cancel get a click listener.
 */
package com.valdeza.ehealth.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.bilibili.socialize.share.core.SocializeMedia;
import com.bilibili.socialize.share.core.shareparam.BaseShareParam;
import com.bilibili.socialize.share.core.shareparam.ShareImage;
import com.bilibili.socialize.share.core.shareparam.ShareParamImage;
import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.util.ShareHelper;

import java.io.File;

/**
 * 外部分享的dialog
 */

public class ShareDialog extends Dialog implements View.OnClickListener, ShareHelper.ShareCallback2 {

    private ShareHelper shareHelper;

    private String shareImagePath;

    private String shareTitle;

    /**
     * Only this constructor sets the title, image path and shareHelper that share and
     * getShareContent use.
     */
    public ShareDialog(Activity context, String title, String shareImagePath) {
        this(context, R.style.dialog_fullscreen);
        this.shareTitle = title;
        this.shareImagePath = shareImagePath;
        // The dialog registers itself as ShareHelper's callback.
        shareHelper = ShareHelper.instance(context, this);
    }

    public ShareDialog(Activity context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_share);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        initViews();
    }

    private void initViews() {
        TextView cancelText = (TextView)findViewById(R.id.tv_cancel);
        TextView circleText = (TextView)findViewById(R.id.tv_share_circle);
        TextView wechatFriendText = (TextView)findViewById(R.id.tv_share_wechat_friend);
        TextView sinaText = (TextView)findViewById(R.id.tv_share_sina);
        TextView qzoneText = (TextView)findViewById(R.id.tv_share_qzone);
        TextView qFriendText = (TextView)findViewById(R.id.tv_share_q_friend);

        cancelText.setOnClickListener(this);
        circleText.setOnClickListener(this);
        wechatFriendText.setOnClickListener(this);
        sinaText.setOnClickListener(this);

        // These two rows are hidden and have no click listener.
        qFriendText.setVisibility(View.GONE);
        qzoneText.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before sharing starts. The cancel row only closes it, because no case
        // matches its id.
        dismiss();
        switch (v.getId()) {
            case R.id.tv_share_circle:
                share(SocializeMedia.WEIXIN_MONMENT);
                break;
            case R.id.tv_share_wechat_friend:
                share(SocializeMedia.WEIXIN);
                break;
            case R.id.tv_share_sina:
                share(SocializeMedia.SINA);
                break;
        }
    }

    public void share(SocializeMedia platform) {
        shareHelper.share(platform);
    }

    public void showAtBottom() {
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.animBottom);
        show();
    }

    @Override
    public void onShareStart(ShareHelper helper) {
    }

    @Override
    public BaseShareParam getShareContent(ShareHelper helper, SocializeMedia platform) {
        // The title is passed as both of the first two arguments; the third is null.
        BaseShareParam content = new ShareParamImage(shareTitle, shareTitle, null);

        // The image comes from the file at shareImagePath, so that path has to point to the image
        // when sharing starts.
        ShareImage image = new ShareImage(new File(shareImagePath));
        ((ShareParamImage) content).setImage(image);
        // Sina also gets the title as its content text.
        if (platform == SocializeMedia.SINA)
            content.setContent(shareTitle);

        return content;
    }

    @Override
    public void onShareComplete(ShareHelper helper, final int requestCode) {
        // Code 200 shows the share_success toast and 202 the share_cancel toast; any other code
        // shows nothing. The application context lets the toast appear after the dialog is gone.
        if( requestCode == 200){
            Toast.makeText(ISATApplication.getInstance(), R.string.share_success, Toast.LENGTH_SHORT).show();
        }else if (requestCode == 202) {
            Toast.makeText(ISATApplication.getInstance(), R.string.share_cancel, Toast.LENGTH_SHORT).show();
        }
    }
}
