/*
 * Renders the images of course HTML in a TextView. Each image gets an empty placeholder drawable
 * right away while Glide loads the bitmap in the background; on arrival the bitmap is scaled to
 * the text width and put in the placeholder. Re-setting the text then redraws it with the image. A
 * View stored in the TextView's tag is shown while loading and hidden afterwards. An optional
 * listener is told when an image has finished.
 */
package org.lanvavo.dingoa.qyxy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Html.ImageGetter passed to Html.fromHtml. The Context must be an Activity, because the load
 * callback casts it to read the screen width.
 */
public class SchoolCourseIntroImageGetter implements Html.ImageGetter {

    Context c;
    TextView container;
    onIMageLoadFinishListener finishListener;

    public SchoolCourseIntroImageGetter(TextView text, Context c) {
        this.c = c;
        container = text;
    }

    @Override
    public Drawable getDrawable(String source) {
        // The tag, when set, must be a View; it is made visible for as long as this image is
        // loading.
        if (container.getTag() != null) {
            ((View) container.getTag()).setVisibility(View.VISIBLE);
        }
        // Returned empty and filled in later, because getDrawable has to return before Glide's
        // asynchronous load ends.
        final LevelListDrawable drawable = new LevelListDrawable();
        Glide.with(c).asBitmap().load(source).
                into(
                        new SimpleTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                if (resource != null) {
                                    int width = ((Activity) c).getWindowManager()
                                            .getDefaultDisplay().getWidth();
                                    width = width
                                            - container.getPaddingLeft()
                                            - container.getPaddingRight();
                                    // Keeps the aspect ratio at the text width: with a 1080 screen
                                    // and 30 padding per side, width is 1020; a 2040x1000 bitmap
                                    // gives scale 2.0 and height 500.
                                    double scale = (double) resource.getWidth() / width;
                                    int height = (int) (resource.getHeight() / scale);
                                    BitmapDrawable bitmapDrawable = new BitmapDrawable(resource);
                                    drawable.addLevel(1, 1, bitmapDrawable);
                                    drawable.setBounds(0, 0, width, height);
                                    drawable.setLevel(1);
                                    container.invalidate();
                                    // Setting the same text again makes the TextView lay out the
                                    // spans again, so the new bounds and level take effect.
                                    container.setText(container.getText());
                                    if (container.getTag() != null) {
                                        ((View) container.getTag()).setVisibility(View.INVISIBLE);
                                    }
                                    // Posted to the view's queue so the listener runs after the
                                    // text has been set again.
                                    container.post(new Runnable() {

                                        @Override
                                        public void run() {

                                            if (finishListener != null)
                                                finishListener.finish();
                                        }
                                    });
                                }
                            }
                        });
        return drawable;
    }

    public void setFinishListener(onIMageLoadFinishListener finishListener) {
        this.finishListener = finishListener;
    }


    /**
     * Callback for when an image has been placed in the TextView.
     */
    interface onIMageLoadFinishListener {

        void finish();
    }

}
