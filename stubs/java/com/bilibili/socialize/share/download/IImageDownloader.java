// Stand-in for the BiliShare socialize SDK: fetches a shared image to a local file.
package com.bilibili.socialize.share.download;

public interface IImageDownloader {
    interface OnImageDownloadListener {
        void onStart();

        void onSuccess(String filePath);

        void onFailed(String url);
    }
}
