// Stand-in for Glide 4.x (com.bumptech.glide.request.RequestOptions): options of a load (the image
// shown when it fails; the disk cache strategy, carried only).
package com.bumptech.glide.request;

import android.support.annotation.DrawableRes;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class RequestOptions {

    int errorId;
    DiskCacheStrategy diskCacheStrategy;

    public RequestOptions error(@DrawableRes int resourceId) {
        errorId = resourceId;
        return this;
    }

    public RequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        diskCacheStrategy = strategy;
        return this;
    }

    public int getErrorId() {
        return errorId;
    }
}
