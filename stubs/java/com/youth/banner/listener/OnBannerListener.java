// Stand-in for the youth Banner library 1.x: told which image was tapped; the position counts from 0.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
