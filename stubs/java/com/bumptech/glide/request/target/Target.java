// Stand-in for Glide 4.x (com.bumptech.glide.request.target.Target): receives a loaded resource.
package com.bumptech.glide.request.target;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.request.transition.Transition;

public interface Target<R> {

    void onResourceReady(@NonNull R resource, @Nullable Transition<? super R> transition);
}
