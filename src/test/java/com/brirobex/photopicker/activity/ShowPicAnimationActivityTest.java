package com.brirobex.photopicker.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.brirobex.photopicker.entity.ImageInfos;
import com.brirobex.photopicker.view.photoview.PhotoView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.testing.Backend;
import org.lanvavo.dingoa.testing.SignedIn;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The full-screen picture viewer closes when its shown picture is tapped. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class ShowPicAnimationActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void aTapOnTheShownPictureClosesTheViewer() throws Exception {
        File picture = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<ImageInfos> images = new ArrayList<ImageInfos>();
        images.add(new ImageInfos("file://" + picture.getPath(), ""));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowPicAnimationActivity.class)
                .putParcelableArrayListExtra("images", images);
        ShowPicAnimationActivity viewer = Robolectric.buildActivity(ShowPicAnimationActivity.class, intent).setup().get();
        SignedIn.layOut(viewer.getWindow().getDecorView());
        PhotoView shown = (PhotoView) ((ViewPager) viewer.findViewById(R.id.showpic_pager)).getChildAt(0);
        backend.await("the picture", () -> shown.getDrawable() != null);

        long t = SystemClock.uptimeMillis();
        shown.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        shown.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(viewer.isFinishing());
    }
}
