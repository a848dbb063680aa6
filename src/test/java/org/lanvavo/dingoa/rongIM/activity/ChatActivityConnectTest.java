package org.lanvavo.dingoa.rongIM.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.LoginActivity;
import org.lanvavo.dingoa.entity.SysInitInfo;
import org.lanvavo.dingoa.entity.User;
import org.lanvavo.dingoa.testing.Backend;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A conversation opened while the IM client is offline: with the user's IM token it connects and
 * shows the conversation; with the placeholder token "default" it sends the user to log in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class ChatActivityConnectTest {

    @Rule
    public Backend backend = new Backend();

    private final DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();

    private ChatActivity openOffline(String rcToken) throws Exception {
        app.setSysInitInfo(new SysInitInfo(backend.setting("init")));
        // The token is spliced into the JSON text unescaped, so it must not contain a double quote
        // or backslash.
        app.setUser(new User(new JSONObject("{\"uid\":\"1001\",\"nickname\":\"张三\",\"rc_token\":\"" + rcToken + "\"}")));
        // The host is the app's package name; the path conversation/private and the targetId and
        // title parameters name the conversation with "1002".
        Uri uri = Uri.parse("rong://" + app.getPackageName() + "/conversation/private?targetId=1002&title=李四");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setClass(app, ChatActivity.class);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // Work the screen posts while starting, including the connect result, runs only when the
        // main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return chat;
    }

    @Test
    public void connectsWithTheUsersTokenAndShowsTheConversation() throws Exception {
        ChatActivity chat = openOffline("1001:im-token");

        assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED,
                RongIM.getInstance().getCurrentConnectionStatus());
        // The client's current user is the uid of the token's owner, "1001", not the chat target.
        assertEquals("1001", RongIM.getInstance().getCurrentUserId());
        assertTrue(chat.findViewById(R.id.rc_edit_text).isShown());
    }

    @Test
    public void withoutATokenGoesToLogin() throws Exception {
        // With rc_token "default" the client stays disconnected, and the screen starts login and
        // finishes itself, as asserted below.
        ChatActivity chat = openOffline("default");

        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(chat.isFinishing());
        assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED,
                RongIM.getInstance().getCurrentConnectionStatus());
    }
}
