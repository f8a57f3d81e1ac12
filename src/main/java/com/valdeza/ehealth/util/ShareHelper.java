/*
 * Builds one share request per call. share asks the callback for the content for the chosen
 * target, passes the activity, target and content to the SDK's global instance, and turns the
 * SDK's four listener calls into the callback's two, one start and one completion.
 */
package com.valdeza.ehealth.util;

import android.app.Activity;

import com.bilibili.socialize.share.core.BiliShare;
import com.bilibili.socialize.share.core.SocializeListeners;
import com.bilibili.socialize.share.core.SocializeMedia;
import com.bilibili.socialize.share.core.error.BiliShareStatusCode;
import com.bilibili.socialize.share.core.shareparam.BaseShareParam;

/**
 * Shares to a social target through the share SDK. The callback supplies the content for each
 * target and hears the start and the result (BiliShareStatusCode: 200 success, 201 cancelled,
 * 202 error). create and instance are the same factory.
 */
public class ShareHelper {

    /**
     * Implemented by the caller. getShareContent runs synchronously inside share before the SDK is
     * called, so whatever it returns is what gets shared.
     */
    public interface ShareCallback2 {
        BaseShareParam getShareContent(ShareHelper helper, SocializeMedia target);

        void onShareStart(ShareHelper helper);

        void onShareComplete(ShareHelper helper, int code);
    }

    private final Activity activity;
    private final ShareCallback2 callback;

    private ShareHelper(Activity activity, ShareCallback2 callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public static ShareHelper create(Activity activity, ShareCallback2 callback) {
        return new ShareHelper(activity, callback);
    }

    public static ShareHelper instance(Activity activity, ShareCallback2 callback) {
        return create(activity, callback);
    }

    /**
     * Content is requested again on each call, so one helper can share to several targets in turn.
     */
    public void share(SocializeMedia target) {
        BaseShareParam content = callback.getShareContent(this, target);
        BiliShare.global().share(activity, target, content, new SocializeListeners.ShareListener() {
            @Override
            public void onStart(SocializeMedia type) {
                callback.onShareStart(ShareHelper.this);
            }

            @Override
            public void onSuccess(SocializeMedia type, int code) {
                // The SDK's own code is dropped, and success is always reported as the fixed
                // success constant.
                callback.onShareComplete(ShareHelper.this, BiliShareStatusCode.ST_CODE_SUCCESSED);
            }

            @Override
            public void onError(SocializeMedia type, int code, Throwable error) {
                // The code and Throwable from the SDK are not passed on; the callback sees only
                // the error constant.
                callback.onShareComplete(ShareHelper.this, BiliShareStatusCode.ST_CODE_ERROR);
            }

            @Override
            public void onCancel(SocializeMedia type) {
                callback.onShareComplete(ShareHelper.this, BiliShareStatusCode.ST_CODE_SHARE_CANCEL);
            }
        });
    }
}
