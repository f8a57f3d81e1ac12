/*
 * Pages through a list of image URLs in zoomable PhotoViews, all sharing one description text.
 * Each page is inflated in instantiateItem and added to the container. The page view itself is
 * returned as the key, which is why isViewFromObject compares by identity and destroyItem removes
 * it again. Tapping the photo shows or hides the description.
 */
package com.valdeza.ehealth.ui.adapter;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;
import com.valdeza.ehealth.image.DrawableCallback;
import com.valdeza.ehealth.image.ImageLoaderFactory;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    List<String> urls;
    String description;

    public ImagePagerAdapter(List<String> urls, String description){
        this.urls = urls;
        this.description = description;
    }

    @Override
    public int getCount() {
        return urls==null?0:urls.size();
    }

    public String getUrl(int position){
        return urls.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final String url = getUrl(position);
        // The application context is used for inflating, so the page does not take the theme of
        // the hosting activity.
        View page = LayoutInflater.from(ISATApplication.getInstance()).inflate(R.layout.fragment_news_detail_image_text_item,container,false);
        final PhotoView imageView = (PhotoView) page.findViewById(R.id.iv_img);
        final TextView tvDesc = (TextView) page.findViewById(R.id.tv_desc);
        imageView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                // isShown also checks the parent views, so a page that is not yet attached reads
                // as hidden and a tap makes the text visible.
                if(tvDesc.isShown()){
                    tvDesc.setVisibility(View.GONE);
                }else {
                    tvDesc.setVisibility(View.VISIBLE);
                }
            }
        });
        // Lets long descriptions scroll inside their TextView rather than being cut off.
        tvDesc.setMovementMethod(ScrollingMovementMethod.getInstance());
        // The image arrives through a callback, possibly after this method has returned. The final
        // imageView captured here is the one on this page.
        ImageLoaderFactory.getInstance().loadResource(ISATApplication.getInstance(), Uri.parse(url),
                R.color.common_bg, R.color.common_bg, new DrawableCallback() {
            @Override
            public void onDrawableLoaded(Drawable drawable) {
                imageView.setImageDrawable(drawable);
            }
        });
        tvDesc.setText(description);
        // The page must be added here, because PagerAdapter expects instantiateItem to attach the
        // view it returns.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
