/*
 * Walks the app's first-run screens under Robolectric against the Backend rule and saves each one
 * as a numbered PNG. tour builds StartActivity, and for each step follow waits, advancing the main
 * looper's clock, until the current screen starts the next. open then checks the intent names the
 * expected activity, builds it, lets it settle and shoots it. show draws the window's decor view
 * onto a white bitmap and writes it under target/screens, numbering files with the shared counter
 * shot so they sort in the order taken.
 */
package org.lanvavo.dingoa.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.FirstPageActivity;
import org.lanvavo.dingoa.activity.LoginActivity;
import org.lanvavo.dingoa.activity.ShowActivity;
import org.lanvavo.dingoa.activity.StartActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the backend stand-in, launches StartActivity under
 * Robolectric and follows the screens it opens on a first run (guide, login; signs in with the
 * stand-in's first user; the main tabs), printing each screen and writing a PNG of it to
 * target/screens/. Not a test: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTour {

    @Rule
    public Backend backend = new Backend();

    private final File screens = new File("target/screens");
    /**
     * Incremented before each write, so the first file is 01-StartActivity.png.
     */
    private int shot;

    @Test
    public void tour() throws IOException {
        // Does nothing if the directory already exists.
        screens.mkdirs();
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        show(start);

        // After the guide opens, its pager jumps without animation to page index 2, the third
        // page, before its button is clicked.
        Activity guide = open(follow(start), ShowActivity.class);
        ((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        settle();
        show(guide);
        guide.findViewById(R.id.button).performClick();
        Activity login = open(follow(guide), LoginActivity.class);

        login.findViewById(R.id.login_user_password).performClick();
        ((EditText) login.findViewById(R.id.username)).setText("13800000001");
        ((EditText) login.findViewById(R.id.password)).setText("123456");
        show(login);
        // follow covers the sign-in request and the main page it starts.
        login.findViewById(R.id.login).performClick();
        Activity main = open(follow(login), FirstPageActivity.class);

        int[] tabs = {R.id.tab_work, R.id.tab_lianxiren, R.id.tab_college, R.id.tab_info, R.id.tab_mine};
        // Each of the five tabs is clicked, settled and shot, adding five files.
        for (int tab : tabs) {
            main.findViewById(tab).performClick();
            settle();
            show(main);
        }
    }

    /** Lets the screen's timers and requests run until it starts the next screen. */
    private Intent follow(Activity from) {
        Intent[] next = new Intent[1];
        backend.await("the screen after " + from.getClass().getSimpleName(), () -> {
            // Each round moves the clock 100 ms so timers such as the start screen's delay fire;
            // with await's limit of 1500 rounds, up to 150 s of looper time can pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next[0] = shadowOf(from).getNextStartedActivity();
            return next[0] != null;
        });
        return next[0];
    }

    private <T extends Activity> T open(Intent intent, Class<T> type) throws IOException {
        // Stops the tour when a different screen opened than the one expected.
        if (!intent.getComponent().getClassName().equals(type.getName()))
            throw new IllegalStateException("expected " + type.getName() + ", opened " + intent.getComponent());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        show(activity);
        return activity;
    }

    /** Gives the screen's own requests a moment to come back. */
    private void settle() {
        // 20 rounds of 100 ms of looper time and a 50 ms real sleep give 2 s of app time and about
        // 1 s of wall time for replies from background threads.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void show(Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a width or height of 0, which a view that has not been laid
        // out reports, so each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        // A new ARGB bitmap is transparent; filling it with white first gives the PNG an opaque
        // background.
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        // %02d pads the counter, so the third shot of LoginActivity becomes 03-LoginActivity.png.
        File png = new File(screens, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + shot + ": " + activity.getClass().getName() + " -> " + png.getPath());
    }
}
