// Stand-in for the BiliShare socialize SDK: base of an image downloader; subclasses fetch the url into filePath.
package com.bilibili.socialize.share.download;

public abstract class AbsImageDownloader implements IImageDownloader {
    protected abstract void downloadDirectly(String imageUrl, String filePath, OnImageDownloadListener listener);
}
