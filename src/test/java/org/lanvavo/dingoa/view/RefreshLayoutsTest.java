/*
 * Robolectric tests that drive three pull layouts with simulated finger drags from SignedIn.drag
 * and record each listener callback as a string in the shared calls list, then assert on the order
 * and number of entries. Each test builds its layout in the activity from setUp and attaches it
 * through show, so it has a size before any drag. Listeners are set before dragging. After a
 * refresh or load-more starts, the test ends it with refreshSuccess or loadmoreSuccess before the
 * next drag.
 */
package org.lanvavo.dingoa.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.testing.SignedIn;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * The pull layouts call their listeners: a pull down past the header threshold starts a refresh,
 * a push up at the bottom a load-more; a short pull starts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RefreshLayoutsTest {

    private Activity activity;
    /**
     * JUnit 4 makes a new test instance for each test method, so this list starts empty in every
     * test; indices in the assertions count from the first callback of that test.
     */
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume, so setContentView has a
        // live window to attach to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void show(View root) {
        activity.setContentView(root);
        // Idling the main looper runs the queued measure and layout pass; without it the views can
        // still be zero-sized when a drag starts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void refreshLoadmoreLayoutCallsRefreshOnPullAndLoadmoreOnPush() {
        // The screen ManageCompanyActivity and others inflate: the layout around a member list.
        View root = activity.getLayoutInflater().inflate(R.layout.activity_managecompany, null);
        show(root);
        // The listener below is typed by the framework base class, XtomRefreshLoadmoreLayout,
        // which is why its callbacks receive that type rather than RefreshLoadmoreLayout.
        RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) root.findViewById(R.id.refreshLoadmoreLayout);
        layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
                calls.add("refresh");
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
                calls.add("loadmore");
            }
        });
        // A drag on a layout with no height would prove nothing about the thresholds.
        assertTrue(layout.getHeight() > 0);

        // A 30-unit pull is short of the refresh threshold, so no callback is recorded.
        SignedIn.drag(layout, 30);
        assertEquals(0, calls.size());

        SignedIn.drag(layout, 200);
        assertEquals("refresh", calls.get(0));
        layout.refreshSuccess();

        // A negative distance pushes up from the bottom; load-more lands at index 1, after the
        // earlier refresh.
        SignedIn.drag(layout, -200);
        assertEquals("loadmore", calls.get(1));
        layout.loadmoreSuccess();

        // With load-more switched off the same push records nothing, so the count stays at 2.
        layout.setLoadmoreable(false);
        SignedIn.drag(layout, -200);
        assertEquals(2, calls.size());
    }

    private PullRefreshView pullView() {
        // The view is built in code around one plain child, so onFinishInflate is called by hand,
        // as no inflater calls it. The MATCH_PARENT FrameLayout gives it the activity's full size.
        PullRefreshView view = new PullRefreshView(activity, null);
        view.addView(new View(activity));
        view.onFinishInflate();
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        show(root);
        view.setOnStartListener(new PullRefreshView.OnStartListener() {
            @Override
            public void onStartRefresh(PullRefreshView pullRefreshView) {
                calls.add("refresh");
            }
        });
        view.setOnMoveListener(new PullRefreshView.OnMoveListener() {
            @Override
            public void onMove(int offset) {
                // onMove fires repeatedly during a drag, so "move" is recorded only once. down and
                // finish are appended on every call, which lets the tests check their exact
                // counts.
                if (!calls.contains("move")) {
                    calls.add("move");
                }
            }

            @Override
            public void onDown() {
                calls.add("down");
            }

            @Override
            public void onRefreshFinish() {
                calls.add("finish");
            }
        });
        return view;
    }

    @Test
    public void pullRefreshViewRefreshesOnAMediumPullAndGoesDownOnAFullOne() {
        PullRefreshView view = pullView();

        // Finger moves 140dp; with half resistance the header opens 70dp: past 60dp, short of 85dp.
        SignedIn.drag(view, 140);
        assertEquals("move", calls.get(0));
        assertEquals("refresh", calls.get(1));
        view.refreshSuccess();
        assertEquals("finish", calls.get(2));

        calls.clear();
        // A 240 pull records move, down and finish, and no refresh at all. The 60 pull further on
        // records only move and finish.
        SignedIn.drag(view, 240);
        assertEquals("move", calls.get(0));
        assertEquals("down", calls.get(1));
        assertEquals("finish", calls.get(2));
        assertEquals(3, calls.size());

        calls.clear();
        SignedIn.drag(view, 60);
        assertEquals("move", calls.get(0));
        assertEquals("finish", calls.get(1));
        assertEquals(2, calls.size());
    }

    @Test
    public void webRefreshWaitsForThePageAndSearchBarReportsTaps() {
        RefreshSearchWebLayout layout = new RefreshSearchWebLayout(activity, null);
        layout.addView(new View(activity));
        layout.onFinishInflate();
        show(layout);
        layout.setOnStartListener(new RefreshSearchWebLayout.OnStartListener() {
            @Override
            public void onStartRefresh(RefreshSearchWebLayout v) {
                calls.add("refresh");
            }

            @Override
            public void onStartLoadmore(RefreshSearchWebLayout v) {
                calls.add("loadmore");
            }
        });
        layout.setHas_sreachview();
        layout.setOnSearchListener(new RefreshSearchWebLayout.OnSearchListener() {
            @Override
            public void onStartSearch() {
                calls.add("search");
            }
        });

        // Before setCantouch(true), a full 200 drag records nothing, not even a refresh.
        SignedIn.drag(layout, 200);
        assertEquals(0, calls.size());

        // CommonWebActivity.onWebPageFinished: the page loaded, touches and search bar are on.
        layout.setSearchVisable();
        layout.setCantouch(true);
        // Lets any work those two calls queued on the main looper run before the drag is
        // simulated.
        ShadowLooper.idleMainLooper();
        SignedIn.drag(layout, 200);
        assertEquals("refresh", calls.get(0));
        layout.refreshSuccess();

        // The test relies on the search bar being child 0 of the layout once setHas_sreachview has
        // run.
        View search = layout.getChildAt(0);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.performClick();
        // The tap lands at index 1, after the refresh recorded by the earlier drag.
        assertEquals("search", calls.get(1));
        layout.hideSearch(true);
        assertEquals(View.GONE, search.getVisibility());
    }
}
