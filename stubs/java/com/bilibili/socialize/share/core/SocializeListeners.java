// Stand-in for the BiliShare socialize SDK: share callbacks.
package com.bilibili.socialize.share.core;

public final class SocializeListeners {
    private SocializeListeners() {
    }

    public interface ShareListener {
        void onStart(SocializeMedia type);

        void onSuccess(SocializeMedia type, int code);

        void onError(SocializeMedia type, int code, Throwable error);

        void onCancel(SocializeMedia type);
    }
}
