package org.lanvavo.dingoa.rongIM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.message.CommandNotificationMessage;
import io.rong.message.TextMessage;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.activity.AlarmActivity;
import org.lanvavo.dingoa.activity.LoginQRActivity;
import org.lanvavo.dingoa.testing.Backend;
import org.lanvavo.dingoa.testing.SignedIn;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import xtom.frame.util.PrefsUtil;

/**
 * The IM event hub: a message received outside the open chat is announced for the notification,
 * a command is carried out instead of announced (a task reminder rings), and a group text that
 * mentions the user marks that group.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class RongCloudEventTest {

    @Rule
    public Backend backend = new Backend();

    private final DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();

    private List<Intent> announced() {
        List<Intent> pushes = new ArrayList<Intent>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("org.lanvavo.dingoa.rong.push".equals(intent.getAction()))
                pushes.add(intent);
        }
        return pushes;
    }

    @Test
    public void aMessageIsAnnouncedAndACommandIsCarriedOut() throws Exception {
        SignedIn.onTheIm(backend, "1001", "张三");
        RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, "1002",
                TextMessage.obtain("下午开会"), null, null, null);
        JSONObject remind = new JSONObject().put("workid", "5").put("workcontent", "交周报")
                .put("post_uid", "1001").put("post_nickname", "张三");
        byte[] command = new JSONObject().put("name", "update_task_remind").put("data", remind.toString())
                .toString().getBytes(StandardCharsets.UTF_8);
        RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, "1002",
                new CommandNotificationMessage(command), null, null, null);
        shadowOf(Looper.getMainLooper()).idle();

        SignedIn.onTheIm(backend, "1002", "李四");
        assertEquals(1, announced().size());
        Intent alarm = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), alarm.getComponent().getClassName());
        assertEquals("5", alarm.getStringExtra("workinfo_id"));
        assertEquals("交周报", alarm.getStringExtra("workinfo_content"));
        assertEquals("10", alarm.getStringExtra("notice_type"));
    }

    /** A QR login command for 1002 with this QR code, sent by sender in a conversation of this type. */
    private void sendQrLogin(String sender, Conversation.ConversationType type, String qrcode) throws Exception {
        SignedIn.onTheIm(backend, sender, "");
        JSONObject login = new JSONObject().put("qrcode", qrcode).put("type", "1");
        byte[] command = new JSONObject().put("name", "login_qrcode").put("data", login.toString())
                .toString().getBytes(StandardCharsets.UTF_8);
        RongIM.getInstance().sendMessage(type, "1002", new CommandNotificationMessage(command), null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The QR login confirmation opens for the server's command, and not for one a chat peer sends. */
    @Test
    public void aQrLoginCommandIsTakenOnlyFromTheServer() throws Exception {
        sendQrLogin("1001", Conversation.ConversationType.PRIVATE, "qr-peer");
        sendQrLogin("pc_sync", Conversation.ConversationType.SYSTEM, "qr-server");

        SignedIn.onTheIm(backend, "1002", "李四");
        Intent confirm = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginQRActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("qr-server", confirm.getStringExtra("qrcode"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aGroupTextMentioningTheUserMarksTheGroup() throws Exception {
        SignedIn.onTheIm(backend, "1002", "李四");
        RongIMClient.getInstance().insertMessage(Conversation.ConversationType.GROUP, "88", "1002",
                TextMessage.obtain("收到"), null);
        SignedIn.onTheIm(backend, "1001", "张三");
        RongIM.getInstance().refreshUserInfoCache(new UserInfo("1001", "张三", null));
        RongIM.getInstance().sendMessage(Conversation.ConversationType.GROUP, "88",
                TextMessage.obtain("@李四 看一下方案"), null, null, null);
        RongIM.getInstance().sendMessage(Conversation.ConversationType.GROUP, "88",
                TextMessage.obtain("@王五 也看一下"), null, null, null);
        shadowOf(Looper.getMainLooper()).idle();

        SignedIn.onTheIm(backend, "1002", "李四");
        assertTrue(PrefsUtil.getBoolean2(app, "atgroup_88_1002"));
        assertFalse(PrefsUtil.getBoolean2(app, "atgroup_88_1003"));
        assertEquals(2, announced().size());
    }
}
