// Stand-in for Glide 4.x (com.bumptech.glide.RequestBuilder): one image load. The model (a URL, a file
// path, a file/content URI, a File or a drawable resource id) is decoded off the main thread, scaled
// down to the screen, and delivered on the main thread to an ImageView or a Target. The placeholder
// shows meanwhile; the error image (RequestOptions.error) replaces it when the load fails.
// placeholder/centerCrop/circleCrop are the calls the app makes on its generated request type.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Collects a model and display options, then start decodes it on Glide's shared pool and posts the
 * result to the main thread, where it is delivered only if it is still the target's latest
 * request.
 */
public class RequestBuilder<T> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Glide glide;
    private final Context context;
    private final Class<T> resourceClass;
    private Object model;
    private int placeholderId;
    private int errorId;
    private boolean centerCrop;
    private boolean circleCrop;

    RequestBuilder(Glide glide, Context context, Class<T> resourceClass) {
        this.glide = glide;
        this.context = context;
        this.resourceClass = resourceClass;
    }

    public RequestBuilder<T> load(Object model) {
        this.model = model;
        return this;
    }

    /**
     * Only the error image is read from the options; the disk cache strategy has no effect here,
     * unlike Glide, which applies every option set on them.
     */
    public RequestBuilder<T> apply(RequestOptions options) {
        if (options.getErrorId() != 0) {
            errorId = options.getErrorId();
        }
        return this;
    }

    public RequestBuilder<T> placeholder(@DrawableRes int resourceId) {
        placeholderId = resourceId;
        return this;
    }

    public RequestBuilder<T> centerCrop() {
        centerCrop = true;
        return this;
    }

    /** The image cut to the largest centred circle. */
    public RequestBuilder<T> circleCrop() {
        circleCrop = true;
        return this;
    }

    public void into(final ImageView view) {
        // centerCrop only sets the ImageView's scale type here, and does nothing for a Target;
        // Glide instead crops the decoded bitmap to the target's size.
        if (centerCrop) {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        if (placeholderId != 0) {
            view.setImageResource(placeholderId);
        } else {
            view.setImageDrawable(null);
        }
        start(view, new Delivery() {
            @Override
            public void deliver(Bitmap bitmap) {
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                } else if (errorId != 0) {
                    view.setImageResource(errorId);
                }
            }
        });
    }

    /** A failed load leaves the target uncalled. */
    public <Y extends Target<T>> Y into(final Y target) {
        start(target, new Delivery() {
            @Override
            public void deliver(Bitmap bitmap) {
                if (bitmap != null) {
                    target.onResourceReady(resource(bitmap), null);
                }
            }
        });
        return target;
    }

    @SuppressWarnings("unchecked")
    private T resource(Bitmap bitmap) {
        if (resourceClass == Bitmap.class) {
            return (T) bitmap;
        }
        return (T) new BitmapDrawable(context.getResources(), bitmap);
    }

    private interface Delivery {
        void deliver(Bitmap bitmap);
    }

    private void start(final Object target, final Delivery delivery) {
        final Object request = new Object();
        glide.setLatest(target, request);
        final Object source = model;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        final int maxSide = Math.max(dm.widthPixels, dm.heightPixels);
        glide.executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap;
                try {
                    bitmap = decode(source, maxSide);
                    if (bitmap != null && circleCrop) {
                        bitmap = circle(bitmap);
                    }
                } catch (Exception | OutOfMemoryError e) {
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (glide.isLatest(target, request)) {
                            delivery.deliver(result);
                        }
                    }
                });
            }
        });
    }

    private Bitmap decode(Object source, int maxSide) throws Exception {
        if (source == null) {
            return null;
        }
        if (source instanceof Integer) {
            return BitmapFactory.decodeResource(context.getResources(), (Integer) source);
        }
        byte[] data;
        if (source instanceof File) {
            data = readFile(((File) source).getPath());
        } else {
            String s = source.toString();
            if (s.length() == 0) {
                return null;
            }
            if (s.startsWith("http://") || s.startsWith("https://")) {
                data = readUrl(s);
            } else if (s.startsWith("file://")) {
                data = readFile(Uri.parse(s).getPath());
            } else if (s.startsWith("content://") || s.startsWith("android.resource://")) {
                InputStream in = context.getContentResolver().openInputStream(Uri.parse(s));
                data = in == null ? null : readAll(in);
            } else {
                data = readFile(s);
            }
        }
        if (data == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        // The sample size doubles while the image divided by twice the sample is still at least
        // the screen's larger side, e.g. a 4000 px image on a 1920 px screen gives 2 (2000 ≥ 1920,
        // then 1000 < 1920); Glide instead sizes the image to its target.
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static byte[] readFile(String path) throws Exception {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        return readAll(new java.io.FileInputStream(file));
    }

    private static byte[] readUrl(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            return readAll(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static Bitmap circle(Bitmap src) {
        int side = Math.min(src.getWidth(), src.getHeight());
        Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.setTranslate(-(src.getWidth() - side) / 2f, -(src.getHeight() - side) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
        return out;
    }
}
