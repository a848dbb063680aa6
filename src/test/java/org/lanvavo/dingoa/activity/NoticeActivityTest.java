/*
 * Tests that feed text messages into the IM client's SYSTEM conversations and read them back from
 * the notice pages. setUp sets user "1001" and connects the client, and notice inserts a message
 * whose target id, "system_notice" or "workmate_notice", decides which page lists it. row lays out
 * the list and reads a row's android.R.id.text1. The workmate test also seeds an unread count and
 * listens for the local broadcast that opening the page sends.
 */
package org.lanvavo.dingoa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.User;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import xtom.frame.util.PrefsUtil;

/**
 * The system and workmate notices list the messages of their IM system conversations, newest
 * first; opening the workmate notices marks them read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class NoticeActivityTest {

    private final DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The uid "1001" is also part of the preference key "newfriend_unread_1001" used in the
        // workmate test.
        app.setUser(new User(new JSONObject("{\"uid\":\"1001\",\"nickname\":\"张三\"}")));
        RongIMClient.connect("1001", null);
        // Runs the callbacks that the connect call posted to the main thread before any message is
        // inserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void notice(String sender, String text) {
        // The sender id is used both as the conversation's target id and as the message's sender.
        RongIMClient.getInstance().insertMessage(Conversation.ConversationType.SYSTEM, sender, sender,
                TextMessage.obtain(text), null);
    }

    private static String row(ListView list, int position) {
        shadowOf(list).populateItems();
        // populateItems must run first, or getChildAt returns no row view.
        return ((TextView) list.getChildAt(position).findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void systemNoticesListTheSystemConversationNewestFirst() {
        notice("system_notice", "系统将于今晚升级");
        notice("system_notice", "升级已完成");
        // This message goes to the workmate conversation, so the system list below holds only the
        // two system notices.
        notice("workmate_notice", "李四加入了团队");

        SystemNoticeActivity page = Robolectric.buildActivity(SystemNoticeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) page.findViewById(R.id.notice_list);
        assertEquals(2, list.getCount());
        // The later insert comes first: 2 rows, newest at position 0.
        assertEquals("升级已完成", row(list, 0));
        assertEquals("系统将于今晚升级", row(list, 1));
    }

    @Test
    public void workmateNoticesAreMarkedRead() {
        notice("workmate_notice", "李四加入了团队");
        // An unread count of 3 is seeded, and opening the page must reset it to 0.
        PrefsUtil.putInt2(app, "newfriend_unread_1001", 3);
        // A one-element array lets the anonymous receiver record that the broadcast arrived.
        boolean[] read = new boolean[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                read[0] = true;
            }
        }, new IntentFilter("org.lanvavo.dingoa.teammsg.read"));

        TeamNoticeActivity page = Robolectric.buildActivity(TeamNoticeActivity.class).setup().get();
        // Local broadcasts are delivered through a handler on the main looper, so the receiver
        // runs only once the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) page.findViewById(R.id.notice_list);
        assertEquals("李四加入了团队", row(list, 0));
        assertEquals(0, PrefsUtil.getInt2(app, "newfriend_unread_1001"));
        assertTrue(read[0]);
    }
}
