// Stand-in for PhotoView: told where a PhotoView was tapped, as fractions (0 to 1) of its width and height.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
