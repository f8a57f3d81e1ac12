/*
 * Lazily creates a single GlideImageLoader on first use and returns that same object afterwards;
 * the null check is repeated inside a class lock so that two threads racing on first use do not
 * both construct one.
 */
package com.valdeza.ehealth.image;

public class ImageLoaderFactory {
    private static ImageLoader instance;

    private ImageLoaderFactory(){}
    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoaderFactory.class) {
                if (instance == null)
                instance = new GlideImageLoader();
            }
        }
        return instance;
    }
}
