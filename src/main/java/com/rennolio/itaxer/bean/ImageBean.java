/*
 * Pairs a Bitmap with a banner title; the bean keeps the given Bitmap reference, so that image
 * stays in memory while this object is reachable.
 */
package com.rennolio.itaxer.bean;

import android.graphics.Bitmap;

/**
 * 广告图片实体类
 */


public class ImageBean {
    private Bitmap imageBitmap;
    private String bannerTitle;

    public String getBannerTitle() {
        return bannerTitle;
    }

    public void setBannerTitle(String bannerTitle) {
        this.bannerTitle = bannerTitle;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public void setImageBitmap(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
    }
}
