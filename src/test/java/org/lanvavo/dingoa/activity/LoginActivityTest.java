/*
 * Each test starts from a LoginActivity built in setUp, after the init info has been set on the
 * app. It types into the username and password fields and clicks login. Password mode is chosen by
 * first clicking login_user_password; the SMS test skips that click and types the code into the
 * same password field. Results are read from the screen started next, from PrefsUtil entries, from
 * the latest toast, and from the Backend's users table and request log.
 */
package org.lanvavo.dingoa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.SysInitInfo;
import org.lanvavo.dingoa.testing.Backend;
import org.lanvavo.dingoa.testing.SignedIn;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import xtom.frame.util.PrefsUtil;

/**
 * Signing in on the login screen through the backend stand-in: phone and password (a wrong
 * password shows the server's message), and a phone with an SMS code, which registers a phone
 * the server does not know and opens the profile page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class LoginActivityTest {

    @Rule
    public Backend backend = new Backend();

    private final DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();
    /**
     * Rebuilt by setUp before every test, so each test starts on a fresh login screen.
     */
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        // the start screen has fetched the init info before
        app.setSysInitInfo(new SysInitInfo(backend.setting("init")));
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void phoneAndPasswordSignIn() {
        // Switches the screen to phone-and-password sign-in before anything is typed.
        activity.findViewById(R.id.login_user_password).performClick();
        type(R.id.username, "13800000001");
        type(R.id.password, "123456");
        activity.findViewById(R.id.login).performClick();

        // A known account with the right password goes on to FirstPageActivity. Prefs then hold
        // user id 1001, automatic login on, the password and the team name.
        assertEquals(FirstPageActivity.class.getName(), SignedIn.nextScreen(backend, activity).getComponent().getClassName());
        assertEquals("1001", PrefsUtil.getString2(app, "userId"));
        assertEquals("on", PrefsUtil.getString2(app, "automaticlogin"));
        assertEquals("123456", PrefsUtil.getString2(app, "password"));
        assertEquals("示例科技有限公司", PrefsUtil.getString2(app, "teamName"));
        assertEquals("1001", app.getUser_2().getId());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        activity.findViewById(R.id.login_user_password).performClick();
        type(R.id.username, "13800000001");
        type(R.id.password, "654321");
        activity.findViewById(R.id.login).performClick();

        // The toast text comes back from the server, so the test waits for it. No userId may have
        // been saved.
        backend.await("the server's message", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, PrefsUtil.getString2(app, "userId"));
    }

    @Test
    public void smsCodeRegistersAnUnknownPhone() throws Exception {
        // No users row has this mobile before the test, so the code sign-in has to register it.
        type(R.id.username, "13900000009");
        activity.findViewById(R.id.send_phone_code).performClick();
        backend.await("the SMS code", () -> backend.smsCode("13900000009") != null);
        type(R.id.password, backend.smsCode("13900000009"));
        activity.findViewById(R.id.login).performClick();

        // A newly registered phone goes on to PersonalInfoActivity. A users row must now exist for
        // it, with its uid saved as userId, after exactly one reg_sms request.
        assertEquals(PersonalInfoActivity.class.getName(), SignedIn.nextScreen(backend, activity).getComponent().getClassName());
        JSONObject account = backend.row("users", "mobile", "13900000009");
        assertNotNull(account);
        assertEquals(account.getString("uid"), PrefsUtil.getString2(app, "userId"));
        assertEquals(1, backend.requests("webservice.php?c=Public&a=reg_sms").size());
    }
}
