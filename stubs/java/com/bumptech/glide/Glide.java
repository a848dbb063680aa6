// Stand-in for Glide 4.x (com.bumptech.glide.Glide), an image loader. Glide 4.9 wants a newer
// support library than this build's 25.4.0, so this small loader takes its place: with(...) gives a
// RequestManager (the app's generated GlideRequests, made by
// com.bumptech.glide.GeneratedRequestManagerFactory), whose requests decode the image off the main
// thread with the framework and set it on the main thread. No memory or disk cache.
package com.bumptech.glide;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Glide {

    private static final String DEFAULT_DISK_CACHE_DIR = "image_manager_disk_cache";
    private static volatile Glide glide;

    /** Makes the app's own RequestManager subclass; Glide's generated code provides it. */
    public interface RequestManagerFactory {
        RequestManager build(Glide glide, Context context);
    }

    private final RequestManagerFactory factory = new GeneratedRequestManagerFactory();
    final ExecutorService executor = Executors.newFixedThreadPool(3, new java.util.concurrent.ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "glide-load");
                t.setDaemon(true);
                return t;
            }
        });
    /** The latest request of each ImageView or Target; an older one finishing later is dropped. */
    private final Map<Object, Object> latest = new WeakHashMap<Object, Object>();

    public static Glide get(Context context) {
        if (glide == null) {
            synchronized (Glide.class) {
                if (glide == null) {
                    glide = new Glide();
                }
            }
        }
        return glide;
    }

    public static synchronized void init(Glide instance) {
        if (glide != null && glide != instance) {
            glide.executor.shutdown();
        }
        glide = instance;
    }

    public static synchronized void tearDown() {
        if (glide != null) {
            glide.executor.shutdown();
        }
        glide = null;
    }

    @Nullable
    public static File getPhotoCacheDir(Context context) {
        return getPhotoCacheDir(context, DEFAULT_DISK_CACHE_DIR);
    }

    @Nullable
    public static File getPhotoCacheDir(Context context, String cacheName) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        File result = new File(cacheDir, cacheName);
        if (!result.mkdirs() && (!result.exists() || !result.isDirectory())) {
            return null;
        }
        return result;
    }

    public static RequestManager with(Context context) {
        Glide g = get(context);
        return g.factory.build(g, context);
    }

    public static RequestManager with(Activity activity) {
        return with((Context) activity);
    }

    public static RequestManager with(FragmentActivity activity) {
        return with((Context) activity);
    }

    /**
     * Unlike Glide, loads here follow no fragment or activity lifecycle; only the fragment's
     * activity is taken, as a plain context.
     */
    public static RequestManager with(Fragment fragment) {
        return with(fragment.getActivity());
    }

    public static RequestManager with(android.support.v4.app.Fragment fragment) {
        return with(fragment.getActivity());
    }

    public static RequestManager with(View view) {
        return with(view.getContext());
    }

    synchronized void setLatest(Object target, Object request) {
        latest.put(target, request);
    }

    synchronized boolean isLatest(Object target, Object request) {
        return latest.get(target) == request;
    }
}
