// Stand-in for AndroidVideoCache (com.danikula.videocache.CacheListener): told how much of a URL's
// media is in the local cache.
package com.danikula.videocache;

import java.io.File;

public interface CacheListener {

    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
