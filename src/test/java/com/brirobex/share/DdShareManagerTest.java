/*
 * Robolectric tests that drive DdShareManager.startShare from a bare caller activity, follow the
 * intent it starts for a result into the screen that intent names, tap a list row and confirm the
 * dialog. One test seeds a recent chat, so the recent-chat screen opens. The other seeds only a
 * team, so the selection screen opens. Each test then reads the newest IM message to check that
 * the shared text arrived. The second also checks that the team now heads the recent list. Each
 * test signs in as a different uid because the stored data persists between tests.
 */
package com.brirobex.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.brirobex.share.activity.DdShareRecentActivity;
import com.brirobex.share.activity.DdShareSelActivity;
import com.brirobex.share.entity.Recent;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.db.RecentDbClient;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.testing.Backend;
import org.lanvavo.dingoa.testing.SignedIn;
import org.lanvavo.dingoa.testing.WorkSession;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sharing into the app's own chats: with recent chats the share goes to a tapped recent one,
 * without them to a team picked from all contacts; the shared message is sent there and the
 * caller hears RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class DdShareManagerTest {

    /**
     * Local server that SignedIn.onTheIm signs the account in against.
     */
    @Rule
    public Backend backend = new Backend();

    private final DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();
    /**
     * Activity that starts the share; share() reads the intent it started for a result, so signIn
     * must run first.
     */
    private Activity caller;

    /** Signs in; the recent chats outlive a test, so each test has an account of its own. */
    private void signIn(String uid) throws Exception {
        // Stored groups for this uid are deleted first, so the team list holds only what the test
        // inserts and row 0 is that team.
        GroupListDBClient.get(app).delete(uid);
        SignedIn.onTheIm(backend, uid, "张三");
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Runs the sign-in work posted to the main looper before any share starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shares the text, taps the row and confirms; returns the share screen. */
    private Activity share(Class<? extends Activity> screen, int position) {
        DdShareManager.startShare(caller, TextMessage.obtain("推荐：季度总结"), app.getUser_2().getId(), 3, "分享", "发送");
        ShadowActivity.IntentForResult open = shadowOf(caller).getNextStartedActivityForResult();
        // Which screen opens is the branch under test: it is the recent-chat screen when recent
        // chats exist and the picker otherwise.
        assertEquals(screen.getName(), open.intent.getComponent().getClassName());
        // The screen is built from the captured intent so it receives the same extras startShare
        // put there.
        Activity page = Robolectric.buildActivity(screen, open.intent).setup().get();
        WorkSession.row((RecyclerView) page.findViewById(R.id.ddshare_list), position).findViewById(R.id.userinfolay).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.mynew_ok).performClick();
        // Lets the send and the screen's result finish before the result code is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        return page;
    }

    /**
     * Asks the IM client for at most one latest message; if onError fires or there is no message,
     * found stays empty and null is returned.
     */
    private static Message latest(Conversation.ConversationType type, String targetId) {
        List<Message> found = new ArrayList<Message>();
        RongIMClient.getInstance().getLatestMessages(type, targetId, 1, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                found.addAll(messages);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        // The callback is delivered through the main looper, so it must be idled before found is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void aShareGoesToATappedRecentChat() throws Exception {
        signIn("1001");
        RecentDbClient.inserRecent(app, new Recent(new SimpleUser("1002", "", "李四", "")), "1001");
        share(DdShareRecentActivity.class, 1);

        // Reconnects as 1002, the recipient, so the private conversation with 1001 is read from
        // the receiving side.
        RongIMClient.connect("1002", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("推荐：季度总结", ((TextMessage) latest(Conversation.ConversationType.PRIVATE, "1001").getContent()).getContent());
    }

    @Test
    public void withoutRecentChatsATeamIsPickedFromAllContacts() throws Exception {
        signIn("1077");
        // Team 201 is stored only for account 1077, which has no recent chats, so the picker of
        // all contacts opens.
        GroupListDBClient.get(app).insert(new Group(new JSONObject("{\"group_name\":\"研发组\",\"id\":\"201\",\"group_type\":0}")), "1077");
        share(DdShareSelActivity.class, 0);

        assertEquals("推荐：季度总结", ((TextMessage) latest(Conversation.ConversationType.GROUP, "201").getContent()).getContent());
        // After the share, the team becomes the first recent chat of 1077.
        assertEquals("201", RecentDbClient.get(app, "1077").select("1077").get(0).getId());
    }
}
