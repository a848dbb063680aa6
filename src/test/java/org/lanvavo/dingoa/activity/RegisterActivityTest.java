/*
 * Drives RegisterActivity through phone verification in its two modes, then checks the account and
 * preferences kept afterwards. setUp loads the init settings into the application before any
 * screen is built. verifyPhone types the phone, asks for a code, waits until the backend has
 * recorded a code for that phone, types that code and goes on. In plain registration the app moves
 * to the profile page, flagged as a registration, and then to the main page. In bind mode the page
 * instead finishes with the phone and the existing account.
 */
package org.lanvavo.dingoa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import xtom.frame.util.PrefsUtil;

/**
 * Registering a new phone with an SMS code, then giving a name on the profile page, ends on the
 * main page signed in; from a third-party sign-in the page only verifies the phone and hands it
 * back to the login page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class RegisterActivityTest {

    @Rule
    public Backend backend = new Backend();

    private final DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        app.setSysInitInfo(new SysInitInfo(backend.setting("init")));
    }

    private static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    private void verifyPhone(RegisterActivity page, String mobile) {
        type(page, R.id.register_phone, mobile);
        page.findViewById(R.id.register_send).performClick();
        // The code exists only once the send request has reached the backend, so reading it before
        // the wait could give null.
        backend.await("the SMS code", () -> backend.smsCode(mobile) != null);
        type(page, R.id.register_code, backend.smsCode(mobile));
        page.findViewById(R.id.register_next).performClick();
    }

    @Test
    public void newPhoneRegistersAndGivesItsNameBeforeTheMainPage() throws Exception {
        // No extras, so the page runs as a plain registration.
        RegisterActivity page = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        verifyPhone(page, "13900000011");

        Intent profile = SignedIn.nextScreen(backend, page);
        assertEquals(PersonalInfoActivity.class.getName(), profile.getComponent().getClassName());
        // breg true tells the profile page that it follows a registration.
        assertTrue(profile.getBooleanExtra("breg", false));
        // The new account row is read back so the stored preferences can be compared with its uid
        // and rand_password; automatic login is already on before any name is given.
        JSONObject account = backend.row("users", "mobile", "13900000011");
        assertEquals(account.getString("uid"), PrefsUtil.getString2(app, "userId"));
        assertEquals("on", PrefsUtil.getString2(app, "automaticlogin"));
        assertEquals(account.getString("rand_password"), PrefsUtil.getString2(app, "temppwd"));

        // Built from the intent the register page started, so it carries breg.
        PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class, profile).setup().get();
        type(info, R.id.personal_nickname, "钱八");
        info.findViewById(R.id.personal_save).performClick();

        Intent main = SignedIn.nextScreen(backend, info);
        assertEquals(FirstPageActivity.class.getName(), main.getComponent().getClassName());
        // The name must reach both the backend row and the in-memory user.
        assertEquals("钱八", backend.row("users", "mobile", "13900000011").getString("nickname"));
        assertEquals("钱八", app.getUser_2().getNickname());
    }

    @Test
    public void bindingHandsTheVerifiedPhoneBackToTheLoginPage() {
        // type=bind with an openid puts the page in binding mode, where it only verifies the phone
        // and hands the result back.
        Intent intent = new Intent(app, RegisterActivity.class).putExtra("type", "bind").putExtra("openid", "qq-openid-1");
        RegisterActivity page = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        // This phone already belongs to the account with uid 1002, so the result must report
        // phonehasexist and that uid.
        verifyPhone(page, "13800000002");

        // The page finishes with its result once the backend answers, so the test waits on
        // isFinishing before reading it.
        backend.await("the result", page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        Intent data = shadowOf(page).getResultIntent();
        assertEquals("13800000002", data.getStringExtra("phonenumber"));
        assertTrue(data.getBooleanExtra("phonehasexist", false));
        assertEquals("1002", data.getStringExtra("exist_uid"));
        // Only a non-empty temp_token is required; its value is not checked.
        assertFalse(data.getStringExtra("temp_token").isEmpty());
    }
}
