/*
 * Checks SchoolCourseIntroImageGetter with a real PNG in the files dir. getDrawable returns a
 * placeholder at once while the picture loads elsewhere. The test polls the main looper until the
 * finish listener runs, then checks the placeholder's level and bounds.
 */
package org.lanvavo.dingoa.qyxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A course intro's picture is loaded after the text is shown: the placeholder drawable gets the
 * picture, scaled to the text width, and the finish listener is told.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SchoolCourseIntroImageGetterTest {

    @Test
    public void thePictureFillsThePlaceholderAtTheTextWidth() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File picture = new File(activity.getFilesDir(), "intro.png");
        FileOutputStream out = new FileOutputStream(picture);
        // 200 by 100 pixels, a 2:1 ratio, so the scaled height is half the scaled width.
        Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        TextView text = new TextView(activity);
        // Left and right padding of 10 each are why the expected width is the display width minus
        // 20.
        text.setPadding(10, 0, 10, 0);
        activity.setContentView(text);
        final boolean[] finished = new boolean[1];
        SchoolCourseIntroImageGetter getter = new SchoolCourseIntroImageGetter(text, activity);
        getter.setFinishListener(new SchoolCourseIntroImageGetter.onIMageLoadFinishListener() {
            @Override
            public void finish() {
                finished[0] = true;
            }
        });

        Drawable placeholder = getter.getDrawable(picture.getPath());
        assertNotNull(placeholder);
        // Up to 300 rounds of 10 ms, about three seconds: the sleep gives the load time and the
        // idle runs anything it posted back to the main thread.
        for (int i = 0; i < 300 && !finished[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(finished[0]);
        // The placeholder is expected at level 1 once the picture is in.
        assertEquals(1, placeholder.getLevel());
        int width = activity.getWindowManager().getDefaultDisplay().getWidth() - 20;
        assertEquals(width, placeholder.getBounds().width());
        // For a scaled width of 300 the height is 150.
        assertEquals(width / 2, placeholder.getBounds().height());
    }
}
