/*
 * Image downloader for the sharing library. It fetches a URL through the app's ImageLoader, saves
 * the resulting drawable to a file and copies that file to the path the library asked for. The
 * listener hears onStart first, then either onSuccess with the target path or onFailed with the
 * original url. The load runs asynchronously, so downloadDirectly returns before either outcome.
 */
package com.valdeza.ehealth.image;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.util.FileUtil2;

import java.io.File;
import java.io.IOException;

public class ShareImageHandler extends com.bilibili.socialize.share.download.AbsImageDownloader {
    @Override
    protected void downloadDirectly(final String url, final String path, final com.bilibili.socialize.share.download.IImageDownloader.OnImageDownloadListener listener) {
        if (listener != null) {
            listener.onStart();
        }

        // The application context ties the Glide request to the application rather than to any
        // activity.
        ImageLoaderFactory.getInstance().loadResource(ISATApplication.getInstance(), Uri.parse(url), R.color.transparent, R.color.transparent,
                new DrawableCallback() {
                    @Override
                    public void onDrawableLoaded(Drawable drawable) {
                        // A null drawable and an empty saved file name both end in listener.onFailed with
                        // url.
                        if (drawable == null) {
                            if (listener != null) {
                                listener.onFailed(url);
                            }
                        } else {
                            // The drawable is first written to a file chosen by FileUtil2, and
                            // that file is then copied to the requested path rather than written
                            // there directly.
                            String fileName = FileUtil2.saveDrawableToFile(drawable);
                            if (!TextUtils.isEmpty(fileName)) {
                                try {
                                    // An IOException is printed and ends in listener.onFailed with
                                    // url.
                                    com.bilibili.socialize.share.util.FileUtil.copyFile(new File(fileName), new File(path));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    if (listener != null) {
                                        listener.onFailed(url);
                                    }
                                    // Returning here stops onSuccess from also firing after
                                    // onFailed.
                                    return;
                                }

                                // Reached only after the copy has completed, so the file at path
                                // exists when onSuccess reports it.
                                if (listener != null) {
                                    listener.onSuccess(path);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onFailed(url);
                                }
                            }
                        }
                    }
                });
    }

}
