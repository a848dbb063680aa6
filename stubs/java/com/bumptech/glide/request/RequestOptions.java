// Stand-in for Glide 4.x (com.bumptech.glide.request.RequestOptions): options of a load (the image
// shown when it fails; the stand-in loader keeps no disk cache, so the cache strategy has no effect).
package com.bumptech.glide.request;

import android.support.annotation.DrawableRes;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class RequestOptions {

    int errorId;

    public RequestOptions error(@DrawableRes int resourceId) {
        errorId = resourceId;
        return this;
    }

    public RequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return this;
    }

    public int getErrorId() {
        return errorId;
    }
}
