// Stand-in for AndroidVideoCache (com.danikula.videocache.HttpProxyCacheServer), a local HTTP proxy
// that caches media while a player streams it: here a pass-through that downloads nothing, so no
// URL is ever cached and getProxyUrl hands back the original URL for the player to read directly.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    public HttpProxyCacheServer(Context context) {
    }

    public String getProxyUrl(String url) {
        return url;
    }

    public boolean isCached(String url) {
        return false;
    }

    /** Nothing is fetched into the cache here, so a listener has no progress to hear of. */
    public void registerCacheListener(CacheListener cacheListener, String url) {
    }

    public void unregisterCacheListener(CacheListener cacheListener) {
    }
}
