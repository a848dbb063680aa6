/*
 * Robolectric tests of the highlight guide overlay, which is found as a direct child of the
 * window's decor view. setUp places a 100×60 anchor at margins 40 and 200 and idles the looper so
 * its window position is laid out. The first test goes through GuideArriveMsgUtil and checks the
 * padded highlight rect, the decoration placed just below it, closing by back, and that a second
 * show does nothing. The second test builds a GuideViewHelper directly. It checks that a tap
 * closes the guide and reports, through the listener, whether the tap landed inside the highlight
 * before it reports the dismissal.
 */
package com.lorvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvonor.decor.BelowDecoration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.messagearrive.GuideArriveMsgUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The highlight guide: shown over the window once, closed by back or by a tap, and a tap inside a
 * clickable highlight is reported as such.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GuideViewHelperTest {

    private Activity activity;
    private View anchor;
    /**
     * Listener callbacks in arrival order, so the tests can check that areaClick comes before
     * dismiss.
     */
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        anchor = new TextView(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(100, 60);
        lp.leftMargin = 40;
        lp.topMargin = 200;
        root.addView(anchor, lp);
        activity.setContentView(root);
        // Layout must finish before getLocationInWindow is read, or the anchor would still be at
        // 0,0.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Looks only at the decor view's direct children; null means no guide is attached, which is
     * how a closed guide is detected.
     */
    private GuideView findGuide() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof GuideView) {
                return (GuideView) decor.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Sends a down and then an up 50 ms later at the same point, straight to the view; x and y are
     * in that view's own coordinates.
     */
    private void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void sendGuideShowsOnceAroundTheAnchorAndBackClosesIt() {
        GuideArriveMsgUtil util = GuideArriveMsgUtil.getInstance();
        util.showArriveTopGuide(activity, anchor, R.drawable.res_icon_placeholder);
        // Showing is posted, so the guide only appears after the looper runs.
        ShadowLooper.idleMainLooper();

        GuideView guide = findGuide();
        assertNotNull(guide);
        // A circle with padding 20 around the anchor's window rect.
        int[] xy = new int[2];
        anchor.getLocationInWindow(xy);
        HighlightRect rect = guide.getHighlight();
        assertEquals(xy[0] - 20, rect.left);
        assertEquals(xy[1] - 20, rect.top);
        // The width is the anchor's 100 plus 20 of padding on each side: 100 + 2·20 = 140.
        assertEquals(100 + 40, rect.width);
        // The decoration (the guide picture) was added to the overlay below the highlight.
        assertTrue(guide.getChildCount() > 0);
        View decoration = guide.getChildAt(0);
        // The decoration's top margin equals the bottom edge of the highlight, which puts the
        // picture directly below it.
        assertEquals(rect.top + rect.height,
                ((FrameLayout.LayoutParams) decoration.getLayoutParams()).topMargin);

        // onKeyBack returns true when it closed a showing guide and false when nothing was
        // showing.
        assertTrue(util.onKeyBack());
        assertNull(findGuide());
        assertFalse(util.onKeyBack());

        // Shown at most once per install.
        util.showArriveTopGuide(activity, anchor, R.drawable.res_icon_placeholder);
        assertNull(findGuide());
    }

    @Test
    public void tapClosesTheGuideAndReportsWhetherItHitAClickableHighlight() {
        GuideViewHelper helper = new GuideViewHelper(activity)
                .addHighlight(anchor, new BelowDecoration(new View(activity)))
                .setShape(Shape.Rectangle)
                .setHighlightClickable()
                .setDismissOnTouch()
                .setOnGuideListener(new GuideView.OnGuideListener() {
                    @Override
                    public void dismiss() {
                        calls.add("dismiss");
                    }

                    @Override
                    public void areaClick(boolean inHighlight) {
                        calls.add("area " + inHighlight);
                    }
                });
        helper.show();
        ShadowLooper.idleMainLooper();
        assertTrue(helper.isShowing());
        HighlightRect rect = findGuide().getHighlight();
        // A point 5 px inside the highlight's top-left corner.
        tap(findGuide(), rect.left + 5, rect.top + 5);
        assertFalse(helper.isShowing());
        assertEquals("area true", calls.get(0));
        assertEquals("dismiss", calls.get(1));

        calls.clear();
        // The same helper can be shown again after it has been dismissed.
        helper.show();
        // Point (2,2) lies outside the highlight, whose top is at least 200 − 20 = 180 because of
        // the anchor's top margin.
        tap(findGuide(), 2, 2);
        assertEquals("area false", calls.get(0));
        assertEquals("dismiss", calls.get(1));
        assertNull(findGuide());
    }
}
