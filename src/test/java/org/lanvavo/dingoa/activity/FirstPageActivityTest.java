/*
 * Drives the signed-in main page under Robolectric with a Backend rule. Each test builds
 * FirstPageActivity with setup(), then checks which tagged fragment is visible, what the message
 * list shows, or which sync requests the backend recorded. The setUp method signs user 1001 in on
 * the IM before every test. The shown helper is the shared check. Work that finishes in the
 * background is waited for with backend.await and a condition, not asserted straight after a
 * click.
 */
package org.lanvavo.dingoa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.User;
import org.lanvavo.dingoa.testing.Backend;
import org.lanvavo.dingoa.testing.SignedIn;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import xtom.frame.SessionManager;
import xtom.frame.util.PrefsUtil;

/**
 * The main page of a signed-in user: the message tab lists the user's IM conversations; the
 * contacts tab syncs the contacts, renewing an expired session token and sending the request
 * again; the toCollege extra opens the college tab and the pages' broadcasts switch tabs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class FirstPageActivityTest {

    /**
     * A new rule for each test. Its recorded requests are read by action path, so a count covers
     * every request to that path unless the test filters it further.
     */
    @Rule
    public Backend backend = new Backend();

    private final DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so every page here is built with user 1001 already signed in on
        // the IM.
        SignedIn.onTheIm(backend, "1001", "张三");
    }

    @Test
    public void contactsTabRenewsAnExpiredSessionAndSyncsTheContacts() throws Exception {
        // signed in earlier; the session token the app holds is no longer valid
        app.setUser(new User(new JSONObject("{\"uid\":\"1001\",\"nickname\":\"张三\",\"token\":\"stale-token\"}")));
        // The stored phone is how the renewal request is matched at the end: its username param
        // must equal this number.
        PrefsUtil.putString2(app, "username", "13800000001");
        PrefsUtil.putString2(app, "password", "123456");
        SessionManager session = SessionManager.getInstance();
        // The session state is set before the page is built, so the tab's first sync request goes
        // out with stale-token, as the first assertion below expects.
        session.setExpired(false);
        session.setActive(false);
        session.setLastTime(System.currentTimeMillis());

        FirstPageActivity page = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
        page.findViewById(R.id.tab_lianxiren).performClick();

        // A positive workmate_time pref is taken as the sign that the contacts sync has completed.
        backend.await("the contacts", () -> PrefsUtil.getInt2(app, "workmate_time") > 0);
        List<Backend.Request> sync = backend.requests("system_service.php?action=get_workmate_data");
        // There must be exactly two sync requests. The first carries stale-token; the second
        // carries the token the app holds afterwards, which must differ from stale-token.
        assertEquals(2, sync.size());
        assertEquals("stale-token", sync.get(0).params.get("token"));
        assertEquals(app.getUser_2().getToken(), sync.get(1).params.get("token"));
        assertNotEquals("stale-token", app.getUser_2().getToken());
        // this user's renewal only: a tab of an earlier test may still be renewing its own session
        assertEquals(1, backend.requests("webservice.php?c=Public&a=get_token").stream()
                .filter(r -> "13800000001".equals(r.params.get("username"))).count());
    }

    /**
     * A fragment that is added but hidden counts as not shown. A tag that was never added gives
     * null, so the result is false instead of a NullPointerException.
     */
    private static boolean shown(FirstPageActivity page, String tag) {
        Fragment fragment = page.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isVisible();
    }

    @Test
    public void messageTabListsTheImConversations() throws Exception {
        // Built before any message is inserted, so the page opens on the message tab and shows the
        // empty text.
        FirstPageActivity empty = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
        assertTrue(shown(empty, "MessageFragment2"));
        backend.await("the empty conversation list",
                () -> empty.findViewById(R.id.emptytxt).getVisibility() == View.VISIBLE);

        // One private text message from 1002 gives the IM one conversation. A second page is built
        // so that its list loads with it.
        RongIMClient.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, "1002", "1002",
                TextMessage.obtain("明天九点开会"), null);
        FirstPageActivity page = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
        ListView list = (ListView) page.getSupportFragmentManager().findFragmentByTag("MessageFragment2").getView()
                .findViewById(R.id.list);
        // A set adapter marks the list as loaded, after which the empty text must be gone.
        backend.await("the conversation list", () -> list.getAdapter() != null);
        assertEquals(View.GONE, page.findViewById(R.id.emptytxt).getVisibility());
    }

    @Test
    public void toCollegeOpensTheCollegeTabAndBroadcastsSwitchTabs() {
        // The boolean toCollege extra makes the page open on CollegeFragment, with the message
        // fragment not shown.
        Intent intent = new Intent(app, FirstPageActivity.class).putExtra("toCollege", true);
        FirstPageActivity page = Robolectric.buildActivity(FirstPageActivity.class, intent).setup().get();
        assertTrue(shown(page, "CollegeFragment"));
        assertFalse(shown(page, "MessageFragment2"));

        // LocalBroadcastManager delivers through the main looper, so the looper is idled before
        // the tab switch is checked.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("org.lanvavo.dingoa.school.h5goRecommendInfo"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(page, "InfoStreamFragment"));
        assertFalse(shown(page, "CollegeFragment"));
        // The info tab strip is visible with InfoStreamFragment and gone again once the message
        // tab is tapped.
        assertEquals(View.VISIBLE, page.findViewById(R.id.info_tab_scroll).getVisibility());

        page.findViewById(R.id.tab_message).performClick();
        assertTrue(shown(page, "MessageFragment2"));
        assertEquals(View.GONE, page.findViewById(R.id.info_tab_scroll).getVisibility());
    }

    @Test
    public void theNewsTabOpensAgainOnARecreatedPage() {
        // The info tab is tapped before recreate() rebuilds the activity, and again on the new
        // instance. That second tap must still show InfoStreamFragment with its tab strip visible.
        ActivityController<FirstPageActivity> controller = Robolectric.buildActivity(FirstPageActivity.class).setup();
        controller.get().findViewById(R.id.tab_info).performClick();
        FirstPageActivity page = controller.recreate().get();
        page.findViewById(R.id.tab_info).performClick();
        assertTrue(shown(page, "InfoStreamFragment"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.info_tab_scroll).getVisibility());
    }
}
