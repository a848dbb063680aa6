/*
 * Resets a password end to end. The test types a phone, asks for an SMS code, types the code the
 * Backend recorded for that phone, types a new password, and submits. It then checks the screen
 * started next, the login request made with the new password, and the user id and password saved
 * to prefs.
 */
package org.lanvavo.dingoa.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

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

import xtom.frame.util.PrefsUtil;

/**
 * A forgotten password is reset with an SMS code; the app then signs in with the new password and
 * tells the login page to go on to the main page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class ForgetPassword1ActivityTest {

    @Rule
    public Backend backend = new Backend();

    private final DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();

    /**
     * Sets the text directly on the EditText found by id; no key events are sent.
     */
    private static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    @Test
    public void resetPasswordSignsInWithTheNewOne() throws Exception {
        // As on the login screen, the init info is set on the app before the page is built.
        app.setSysInitInfo(new SysInitInfo(backend.setting("init")));
        ForgetPassword1Activity page = Robolectric.buildActivity(ForgetPassword1Activity.class).setup().get();
        type(page, R.id.forget_phone, "13800000003");
        page.findViewById(R.id.forget_send).performClick();
        // The code only exists once the send click has reached the backend, so the test waits for
        // it before typing it in.
        backend.await("the SMS code", () -> backend.smsCode("13800000003") != null);
        type(page, R.id.forget_code, backend.smsCode("13800000003"));
        type(page, R.id.forget_password_new, "new-pass-3");
        page.findViewById(R.id.forget_submit).performClick();

        // Expected outcome: LoginActivity with type changpwdfinish, a login request whose password
        // is new-pass-3, and prefs holding user 1003 and the new password.
        Intent next = SignedIn.nextScreen(backend, page);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("changpwdfinish", next.getStringExtra("type"));
        assertEquals("new-pass-3", backend.requests("webservice.php?c=Public&a=login").get(0).params.get("password"));
        assertEquals("1003", PrefsUtil.getString2(app, "userId"));
        assertEquals("new-pass-3", PrefsUtil.getString2(app, "password"));
    }
}
