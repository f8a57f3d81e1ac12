/*
 * Callback that receives the drawable produced by an ImageLoader.loadResource call.
 */
package com.valdeza.ehealth.image;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {
    void onDrawableLoaded(Drawable drawable);
}
