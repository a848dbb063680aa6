// Stand-in for Glide 4.x (com.bumptech.glide.load.engine.DiskCacheStrategy): which decoded data a
// request keeps on disk. The stand-in loader keeps no disk cache, so the strategy does nothing.
package com.bumptech.glide.load.engine;

public final class DiskCacheStrategy {

    public static final DiskCacheStrategy ALL = new DiskCacheStrategy();

    private DiskCacheStrategy() {
    }
}
