/*
 * Glide configuration module that sets where the disk cache lives and how large it may grow; it
 * registers no components.
 */
package com.valdeza.ehealth;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.GlideModule;
import com.valdeza.ehealth.util.SystemUtil;

public class SATGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Uses the external cache directory when external storage is mounted and the internal one
        // otherwise; both are capped at 250 * 1024 * 1024 = 262,144,000 bytes.
        if (SystemUtil.isExternalStorageMounted()) {
            builder.setDiskCache(new ExternalCacheDiskCacheFactory(context, 250 * 1024 * 1024));
        } else {
            builder.setDiskCache(new InternalCacheDiskCacheFactory(context, 250 * 1024 * 1024));
        }
    }

    @Override
    public void registerComponents(Context context, Glide glide) {

    }
}
