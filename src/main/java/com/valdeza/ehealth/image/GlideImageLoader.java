/*
 * Glide-backed ImageLoader. loadResource passes a drawable to a callback instead of a view. Each
 * display method funnels into displayImageWithOptions, which builds one Glide request from its
 * flags and resource ids and binds it to an ImageView.
 */
package com.valdeza.ehealth.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;

public class GlideImageLoader implements ImageLoader {
    @Override
    public void loadResource(Context context, Uri uri, int loadingResId, int errorResId, final DrawableCallback callback) {
        // Caches both the source and the transformed images on disk; the result goes to a
        // SimpleTarget rather than to a view, so the callback decides what to do with it.
        Glide.with(context).load(uri).diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(errorResId).placeholder(loadingResId).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                if (callback != null) callback.onDrawableLoaded(resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // On failure the error drawable is passed through the same callback method as a
                // success, so the callback can tell the two cases apart only by the drawable it
                // receives.
                if (callback != null) callback.onDrawableLoaded(errorDrawable);
            }
        });

    }

    /**
     * noAnmi turns off the load animation, cacheAll caches every size on disk, and imgWidth true
     * skips centerCrop; loading and error are drawable resource ids.
     */
    public void displayImageWithOptions(Context context, ImageView imgView, Uri uri, boolean noAnmi, boolean cacheAll, boolean imgWidth, int loading, int error) {

        DrawableTypeRequest builder = Glide.with(context).load(uri);
        if (noAnmi) builder.dontAnimate();
        if (cacheAll) builder.diskCacheStrategy(DiskCacheStrategy.ALL);

        // Values of 0 or below mean no placeholder or error image; the wrappers pass -1 for that.
        if (loading > 0) {
            builder.placeholder(loading);
        }
        if (error > 0) {
            builder.error(error);
        }

        // Every wrapper in this class passes imgWidth false, so images shown through them are
        // always center-cropped.
        if (!imgWidth) {
            builder.centerCrop();
        }

        builder.into(imgView);
    }


    @Override
    public void displayImageResized(Context context, ImageView imgView, Uri uri, boolean cacheAll, int loading, int error) {
        // Always passes noAnmi true and imgWidth false, so no animation and a center crop.
        displayImageWithOptions(context, imgView, uri, true, cacheAll, false, loading, error);
    }

    @Override
    public void displayImage(Context context, ImageView imgView, Uri uri, boolean cacheAll) {
        // Passes -1 for both ids, so no placeholder or error image is set, and the image is still
        // center-cropped with no animation.
        displayImageResized(context, imgView, uri, cacheAll, -1, -1);
    }

    @Override
    public void displayImageFull(Context context, ImageView imgView, Uri uri, boolean noAnmi, boolean cacheAll, int loading, int error) {
        displayImageWithOptions(context, imgView, uri, noAnmi, cacheAll, false, loading, error);
    }

    @Override
    public void displayImageCached(Context context, ImageView imgView, Uri uri, boolean noAnmi, boolean cacheAll) {
        displayImageWithOptions(context, imgView, uri, noAnmi, cacheAll, false, -1, -1);
    }
}
