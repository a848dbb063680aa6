// Stand-in for Glide 4.x (com.bumptech.glide.RequestManager): starts load requests (see Glide).
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class RequestManager {

    protected final Glide glide;
    protected final Context context;

    public RequestManager(Glide glide, Context context) {
        this.glide = glide;
        this.context = context;
    }

    public RequestBuilder<Drawable> load(Object model) {
        return new RequestBuilder<Drawable>(glide, context, Drawable.class).load(model);
    }

    public RequestBuilder<Bitmap> asBitmap() {
        return new RequestBuilder<Bitmap>(glide, context, Bitmap.class);
    }

    /** The stand-in shows a GIF's first frame, as a still Drawable. */
    public RequestBuilder<Drawable> asGif() {
        return new RequestBuilder<Drawable>(glide, context, Drawable.class);
    }
}
