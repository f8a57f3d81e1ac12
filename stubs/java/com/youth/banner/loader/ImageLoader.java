// Stand-in for the youth Banner library 1.x: a page loader whose pages are plain ImageViews unless createImageView is overridden.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public abstract class ImageLoader implements ImageLoaderInterface {
    @Override
    public View createImageView(Context context) {
        return new ImageView(context);
    }
}
