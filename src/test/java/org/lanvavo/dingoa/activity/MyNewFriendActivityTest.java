/*
 * Tests seed a row in a Backend table (an invite or a team application), open MyNewFriendActivity,
 * find the visible "同意" button by walking the views of the list's rows, tap it, and then check
 * that the Backend tables changed. button and groupButton are written to be polled: each call
 * advances the main looper by 100 ms and returns null until a match exists. backend.await calls
 * them repeatedly for that reason. find is a depth-first search that stops at the first match.
 */
package org.lanvavo.dingoa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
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

import xtom.frame.util.PrefsUtil;

/**
 * New friends: the friend requests sent to the user, agreed with one tap, and the applications to
 * join a team the user manages, approved the same way.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class MyNewFriendActivityTest {

    /**
     * Holds the tables that the tests seed and read back, and answers the app's requests from
     * them.
     */
    @Rule
    public Backend backend = new Backend();

    private final DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Signs in through the login screen. The seeded invite is addressed to "1001", and the
        // preference key used below ends in "1001", so this session is expected to be user "1001".
        SignedIn.onLoginScreen(backend, "13800000001");
    }

    /** The first shown button of the list with this text, after the list has its rows. */
    private static TextView button(Activity page, int list, String text) {
        // Advances the main looper's clock on each poll, so delayed posts and callbacks of the
        // page run between checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView view = (ListView) page.findViewById(list);
        // A one-element array lets the recursive find hand its result back.
        TextView[] found = new TextView[1];
        // Until the list and its adapter exist this returns null, so the caller keeps waiting
        // instead of failing.
        if (view != null && view.getAdapter() != null) {
            shadowOf(view).populateItems();
            find(view, text, found);
        }
        return found[0];
    }

    private static void find(View view, String text, TextView[] found) {
        // A match must be a visible TextView whose text is exactly equal, so a hidden button in
        // the same row with other text is never returned.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && text.equals(((TextView) view).getText().toString()))
            found[0] = (TextView) view;
        if (view instanceof ViewGroup) {
            // The loop stops as soon as something is found, so the first match in depth-first
            // order wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount() && found[0] == null; i++)
                find(((ViewGroup) view).getChildAt(i), text, found);
        }
    }

    @Test
    public void agreeingToAFriendRequestMakesAFriend() throws Exception {
        // The invite from "1003" to "1001" starts at status "0"; agreeing should set it to "1" and
        // add "1003" to the user's friends.
        backend.put("invites", "{\"id\":\"1\",\"from_uid\":\"1003\",\"to_uid\":\"1001\",\"notice_type\":\"1\","
                + "\"status\":\"0\",\"is_read\":\"0\",\"attachment\":\"我是王五\"}");
        MyNewFriendActivity page = Robolectric.buildActivity(MyNewFriendActivity.class).setup().get();
        backend.await("the request", () -> button(page, R.id.newfriend_listview, "同意") != null);

        button(page, R.id.newfriend_listview, "同意").performClick();
        // After the agreement the row shows "已同意", which means the page has processed the server's
        // answer.
        backend.await("the agreement", () -> button(page, R.id.newfriend_listview, "已同意") != null);
        assertTrue(backend.row("users", "uid", "1001").getJSONArray("friends").toString().contains("1003"));
        assertEquals("1", backend.row("invites", "id", "1").optString("status"));
    }

    @Test
    public void approvingAnApplicationMakesAMemberOfTheCompany() throws Exception {
        backend.put("applications", "{\"id\":\"9\",\"uid\":\"1004\",\"node_id\":\"2001\",\"status\":\"0\",\"message\":\"我是赵六\"}");
        // Stored before the page is built, so the page starts on its type 1 list of group
        // applications.
        PrefsUtil.putString2(app, "last_friend_category_type_1001", "1");
        MyNewFriendActivity page = Robolectric.buildActivity(MyNewFriendActivity.class).setup().get();
        backend.await("the application", () -> groupButton(page, "同意") != null);

        groupButton(page, "同意").performClick();
        // The node row "2001" is checked for the applicant "1004", which shows the approval
        // reached the server.
        backend.await("the approval", () -> backend.row("nodes", "id", "2001").toString().contains("1004"));
        assertEquals("1", backend.row("applications", "id", "9").optString("status"));
    }

    /** The button with this text in the list of the group applications' page (type 1). */
    private static TextView groupButton(MyNewFriendActivity page, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView[] found = new TextView[1];
        // Every tab's fragment uses the same list id, so the fragment is chosen by its "type"
        // argument and not by the id.
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            ListView list = (ListView) fragment.getView().findViewById(R.id.newfriend_listview);
            if (fragment.getArguments().getInt("type") == 1 && list.getAdapter() != null) {
                shadowOf(list).populateItems();
                find(list, text, found);
            }
        }
        return found[0];
    }
}
