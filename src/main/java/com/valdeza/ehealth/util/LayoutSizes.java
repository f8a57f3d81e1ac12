/*
 * Derives pixel sizes for news items, columns, banners, video and grid cells from the current
 * screen width and the application's dimension resources. Integer division truncates at every
 * step.
 */
package com.valdeza.ehealth.util;

import com.valdeza.ehealth.ISATApplication;
import com.valdeza.ehealth.R;

public class LayoutSizes {


    public static int getNewsImageWidth() {
        int screenWidth = SystemUtil.getScreenWidth(ISATApplication.getInstance());
        int itemWidth = screenWidth - (ISATApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.news_common_padding) * 2) -
                ISATApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.news_image_padding) * 2;
        // With a 1080 px screen and paddings of 30 and 10 px, itemWidth is 1080 − 60 − 20 = 1000,
        // imageWidth is 1000 / 3 × 2 = 666 and the result is 222; dividing first drops the
        // remainder.
        int imageWidth = itemWidth / 3 * 2;
        return imageWidth / 3;
    }

    /**
     * Text Area size
     *
     * @return
     */
    public static int getNewsTextWidth() {
        int screenWidth = SystemUtil.getScreenWidth(ISATApplication.getInstance());
        int itemWidth = screenWidth - (ISATApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.news_common_padding) * 2);
        return itemWidth * 2 / 3;
    }

    public static int getDoubleColumnWidth() {
        int screenWidth = SystemUtil.getScreenWidth(ISATApplication.getInstance());
        // Four divider_10 widths come off before halving, e.g. (1080 − 4 × 20) / 2 = 500.
        return (screenWidth - ISATApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.divider_10) * 4) / 2;
    }

    public static int getSmallImageWidth() {
        return getDoubleColumnWidth() * 2 / 3;
    }


    public static int getBannerHeight() {
        return SystemUtil.getScreenWidth(ISATApplication.getInstance()) * 8 / 15;
    }


    /**
     * Video player height, scaled from a 375 width
     *
     * @return
     */
    public static int getVideoHeight() {
        return SystemUtil.getScreenWidth(ISATApplication.getInstance()) * 136 / 375;
    }


    public static int getGridItemWidth(int padding) {
        int y = 357;
        int x = 1125;
        int screenWidth = SystemUtil.getScreenWidth(ISATApplication.getInstance());
        int realWidth = screenWidth - DensityUtil.dipToPx(ISATApplication.getInstance(), padding);
        // Multiplying before dividing keeps precision: a 1080 px screen with padding 0 gives 1080
        // × 357 / 1125 = 342.
        return realWidth * y / x;
    }

}
