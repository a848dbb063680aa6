// Stand-in for Sketch (me.panpf.sketch.SketchImageView): an ImageView that shows a local image file,
// decoded off the main thread and scaled down to the screen, and that can be pinch-zoomed.
package me.panpf.sketch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SketchImageView extends ImageView {

    private static final ExecutorService DECODER = Executors.newSingleThreadExecutor(new java.util.concurrent.ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "sketch-decode");
            t.setDaemon(true);
            return t;
        }
    });
    private static final float MAX_ZOOM = 4f;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ScaleGestureDetector scaleDetector;
    private float zoom = 1f;
    private String currentUri;

    public SketchImageView(Context context) {
        super(context);
    }

    /** With zoom on, two fingers scale the image between its fitted size and four times that. */
    public void setZoomEnabled(boolean enabled) {
        if (!enabled) {
            scaleDetector = null;
            zoom = 1f;
            setScaleX(1f);
            setScaleY(1f);
            return;
        }
        setScaleType(ScaleType.FIT_CENTER);
        // This only scales the whole view about its center, with no panning or double tap, unlike
        // Sketch's zoomer, which also drags and flings the image.
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                setScaleX(zoom);
                setScaleY(zoom);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scaleDetector != null) {
            scaleDetector.onTouchEvent(event);
            if (scaleDetector.isInProgress()) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /** uri is a file path or a file:// URI; a later call replaces an earlier one still decoding. */
    public void displayImage(final String uri) {
        currentUri = uri;
        setImageDrawable(null);
        if (uri == null) {
            return;
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        final int maxSide = Math.max(dm.widthPixels, dm.heightPixels);
        DECODER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(uri, maxSide);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uri.equals(currentUri) && bitmap != null) {
                            setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decode(String uri, int maxSide) {
        String path = uri.startsWith("file://") ? Uri.parse(uri).getPath() : uri;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
