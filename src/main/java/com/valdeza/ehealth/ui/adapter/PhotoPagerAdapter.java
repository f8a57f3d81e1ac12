/*
 * Pages through news images in a ViewPager, each page a zoomable PhotoView with a caption,
 * optionally followed by one extra recommendation page. getCount adds that page once
 * setHasRecommendView has supplied a view, and instantiateItem returns it for the last position.
 * All other positions index the images directly. Pages are keyed by their own views, so
 * isViewFromObject compares by identity and destroyItem removes the view.
 */
package com.valdeza.ehealth.ui.adapter;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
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
import com.valdeza.ehealth.model.entity.news.ResInfo;

import java.util.List;

/**
 * Adapter for every Photo
 */
public class PhotoPagerAdapter extends PagerAdapter {
    List<ResInfo> images;
    View recommendView;

    public PhotoPagerAdapter(List<ResInfo> images) {
        this.images = images;
    }

    @Override
    public int getCount() {
        // A null image list gives no pages, even when a recommendation view is set.
        if (images == null) {
            return 0;
        }
        return recommendView == null? images.size() : images.size() + 1;
    }

    public ResInfo getImage(int position) {
        return images.get(position);
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The recommendation view is added as it is, not inflated, so it must have no parent when
        // this runs. destroyItem's removal lets it be added again.
        if (position == getCount() - 1 && recommendView != null) {
            container.addView(recommendView);
            return recommendView;
        } else {
            ResInfo resInfo = getImage(position);
            View view = (View) LayoutInflater.from(ISATApplication.getInstance()).inflate(R.layout.fragment_news_detail_image_text_item, container, false);
            final PhotoView photoView = (PhotoView) view.findViewById(R.id.iv_img);
            final TextView tvDescription = (TextView) view.findViewById(R.id.tv_desc);
            // Tapping the photo toggles the caption between visible and gone.
            photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
                @Override
                public void onPhotoTap(ImageView imageView, float x, float y) {
                    if (tvDescription.isShown()) {
                        tvDescription.setVisibility(View.GONE);
                    } else {
                        tvDescription.setVisibility(View.VISIBLE);
                    }
                }
            });
            tvDescription.setMovementMethod(ScrollingMovementMethod.getInstance());
            // Loads the image asynchronously into the PhotoView, with common_bg as placeholder and
            // error resource.
            ImageLoaderFactory.getInstance().loadResource(ISATApplication.getInstance(),  Uri.parse(resInfo.getImgUrl()), R.color.common_bg, R.color.common_bg, new DrawableCallback() {
                @Override
                public void onDrawableLoaded(Drawable drawable) {
                    photoView.setImageDrawable(drawable);
                }
            });

            String strPosition = String.valueOf(position + 1);
            String strCount = String.valueOf(getCount());
            // The displayed total excludes the recommendation page. With five images and a
            // recommendation view, getCount is 6 and the third page reads 3/5, then two spaces and
            // the description.
            int count = getCount();
            if (recommendView != null) {
                count = count - 1;
            }
            SpannableString spannableString = new SpannableString(strPosition + "/" + count + "  " + resInfo.desp);
            // The position digits get size 20 dip and the primary color. The second color span
            // starts right after them and runs for 1 plus the digit count of getCount().
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(20, true);
            spannableString.setSpan(sizeSpan, 0, strPosition.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(ISATApplication.getInstance(), R.color.colorPrimary));
            spannableString.setSpan(colorSpan, 0, strPosition.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan colorSpanCount = new ForegroundColorSpan(ContextCompat.getColor(ISATApplication.getInstance(), R.color.colorPrimary));
            spannableString.setSpan(colorSpanCount, strPosition.length(), strPosition.length() + 1 + strCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvDescription.setText(spannableString);
            container.addView(view);
            return view;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        (container).removeView((View) object);
    }

    /**
     * Passing null removes the extra page, and notifyDataSetChanged makes the pager read the new
     * count.
     */
    public void setHasRecommendView(View recommendView) {
        this.recommendView = recommendView;
        notifyDataSetChanged();
    }
}
