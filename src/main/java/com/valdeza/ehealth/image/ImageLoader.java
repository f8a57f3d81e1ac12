package com.valdeza.ehealth.image;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Implemented by GlideImageLoader, which ImageLoaderFactory hands out. In that implementation,
 * loading and error resource ids of zero or less are ignored, so -1 means no placeholder. noAnmi
 * and cacheAll are applied only when true.
 */
public interface ImageLoader {
    /**
     * 加载指定的资源文件并回调至DrawableCallback
     */
    void loadResource(Context context, Uri uri, int loadingResId, int errorResId, DrawableCallback callback);

    /**
     * 以默认的option加载图片
     *
     * @param imgView 图片显示位置
     * @param uri     资源标识
     * @param cacheAll 缓存所有尺寸图片
     */
    void displayImage(Context context, ImageView imgView, Uri uri, boolean cacheAll);

    /**
     * 以默认的option加载图片
     *
     * @param imgView 图片显示位置
     * @param uri     资源标识
     * @param cacheAll 缓存所有尺寸图片
     */
    void displayImageResized(Context context, ImageView imgView, Uri uri, boolean cacheAll, int loading, int error);

    /**
     * 加载图片，不设置加载中和失败时的图片
     *
     * @param imgView  图片显示位置
     * @param uri      资源标识
     * @param cacheAll 是否缓存全部大小的图片
     */
    void displayImageCached(Context context, ImageView imgView, Uri uri, boolean noAnmi, boolean cacheAll);

    /**
     * 以指定的option加载图片
     *
     * @param imgView 图片显示位置
     * @param uri     资源标识
     * @param cacheAll 缓存所有尺寸图片
     */
    void displayImageFull(Context context, ImageView imgView, Uri uri, boolean noAnmi, boolean cacheAll, int loadingRes, int errorRes);
}
