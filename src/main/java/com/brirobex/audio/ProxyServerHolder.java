/*
 * Lazily creates one shared HttpProxyCacheServer and returns that same instance to every later
 * caller, whatever context they pass.
 */
package com.brirobex.audio;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

public class ProxyServerHolder {
    private static HttpProxyCacheServer proxyServer;

    public static HttpProxyCacheServer getProxyServer(Context context) {
        if(proxyServer == null) {
            proxyServer = new HttpProxyCacheServer(context);
        }
        return proxyServer;
    }
}
