package com.valdeza.ehealth.image;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.util.FileUtil2;

import java.io.File;
import java.io.IOException;

/**
 * Fetches url through the shared ImageLoader, saves the drawable to a file, then copies that file
 * to path.
 */
public class ShareImageHandler extends com.bilibili.socialize.share.a.a_2 {
    @Override
    protected void a(final String url, final String path, final com.bilibili.socialize.share.a.d.a_2 listener) {
        // listener may be null; every call on it is guarded.
        if (listener != null) {
            listener.a();
        }

        ImageLoaderFactory.getInstance().loadResource(ISATApplication.getInstance(), Uri.parse(url), R.color.transparent, R.color.transparent,
                new DrawableCallback() {
                    @Override
                    public void onDrawableLoaded(Drawable drawable) {
                        // A null drawable and an empty saved file name both end in listener.b with
                        // url.
                        if (drawable == null) {
                            if (listener != null) {
                                listener.b(url);
                            }
                        } else {
                            String fileName = FileUtil2.saveDrawableToFile(drawable);
                            if (!TextUtils.isEmpty(fileName)) {
                                try {
                                    // An IOException is only printed; listener.a still receives
                                    // path afterwards.
                                    com.bilibili.socialize.share.b.c.a(new File(fileName), new File(path));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                if (listener != null) {
                                    listener.a(path);
                                }
                            } else {
                                if (listener != null) {
                                    listener.b(url);
                                }
                            }
                        }
                    }
                });
    }

}
