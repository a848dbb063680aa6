/*
 * Drives LoginActivity against the Backend rule and checks three things: the requests sent, the
 * preferences stored and the screens started. setUp loads the init settings into the application
 * before building the login page, and each test then types into it through type. signInWithSmsCode
 * is the code path both sign-in tests share. The new-device test also answers the verify dialog
 * and runs VerifyAccountActivity itself, then feeds its result back, because Robolectric records
 * started activities without running them.
 */
package org.lanvavo.dingoa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import xtom.frame.util.PrefsUtil;

/**
 * Signing in on the login screen with an SMS code for a phone the server knows, and the new-device
 * check that sends the user to verify the account (VerifyAccountActivity) first; the password
 * field is checked before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class SignInTest {

    @Rule
    public Backend backend = new Backend();

    private final DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();
    /**
     * A new login page for each test, built in setUp after the init settings are in place.
     */
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        app.setSysInitInfo(new SysInitInfo(backend.setting("init")));
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /** Types the phone, asks for a code and signs in with the code the server sent. */
    private void signInWithSmsCode(String mobile) {
        type(activity, R.id.username, mobile);
        activity.findViewById(R.id.send_phone_code).performClick();
        // The code is read back from the backend once it has one for this phone, so no code needs
        // to be known in advance.
        backend.await("the SMS code", () -> backend.smsCode(mobile) != null);
        type(activity, R.id.password, backend.smsCode(mobile));
        activity.findViewById(R.id.login).performClick();
    }

    @Test
    public void emptyPasswordIsCheckedBeforeAnythingIsSent() {
        activity.findViewById(R.id.login_user_password).performClick();
        type(activity, R.id.username, "13800000001");
        // Two spaces rather than an empty string, so the nopassword toast proves that a blank
        // password counts as missing.
        type(activity, R.id.password, "  ");
        activity.findViewById(R.id.login).performClick();
        // Runs what the click queued on the main looper, so any toast or request exists before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.nopassword), ShadowToast.getTextOfLatestToast());
        // No login request may have reached the backend.
        assertTrue(backend.requests("webservice.php?c=Public&a=login").isEmpty());
    }

    @Test
    public void smsCodeSignsInAKnownPhone() {
        signInWithSmsCode("13800000002");

        Intent next = SignedIn.nextScreen(backend, activity);
        assertEquals(FirstPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1002", PrefsUtil.getString2(app, "userId"));
        // An SMS sign-in stores login type 360 and an empty password.
        assertEquals(360, PrefsUtil.getInt2(app, "dinglogintype"));
        assertEquals("", PrefsUtil.getString2(app, "password"));
        // Exactly one device check is sent, and for this known phone it lets the sign-in through.
        assertEquals(1, backend.requests("webservice.php?c=Public&a=verify_device").size());
    }

    @Test
    public void aNewDeviceIsVerifiedWithTheAccountPasswordFirst() {
        // The account's device_sn differs from this device's, so the device check after the code
        // sign-in does not pass.
        backend.put("users", "{\"uid\":\"1009\",\"mobile\":\"13800000009\",\"password\":\"abc123\","
                + "\"nickname\":\"周九\",\"device_sn\":\"another-phone\"}");
        signInWithSmsCode("13800000009");

        // the device check fails: the dialog asks to verify the account
        Dialog[] dialog = new Dialog[1];
        // The dialog is found by its ok button among all dialogs shown so far, skipping closed
        // ones; the one-slot array lets the lambda hand the match out.
        backend.await("the verify dialog", () -> {
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown.isShowing() && shown.getWindow().findViewById(R.id.ok) != null)
                    dialog[0] = shown;
            }
            return dialog[0] != null;
        });
        dialog[0].getWindow().findViewById(R.id.ok).performClick();
        // OK starts VerifyAccountActivity for a result with request code 3; receiveResult below is
        // matched to this same intent.
        ShadowActivity.IntentForResult verify = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VerifyAccountActivity.class.getName(), verify.intent.getComponent().getClassName());
        assertEquals(3, verify.requestCode);
        // Clears the queue so the next screen read after the result is the main page and not this
        // verify intent.
        shadowOf(activity).clearNextStartedActivities();

        VerifyAccountActivity page = Robolectric.buildActivity(VerifyAccountActivity.class, verify.intent).setup().get();
        type(page, R.id.verify_password, "abc123");
        page.findViewById(R.id.verify_ok).performClick();
        // The page finishes once the backend accepts the typed password, and its result code must
        // be RESULT_OK.
        backend.await("the account verified", page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        // Delivers the verify result to the login page with no data, as Android would, and the
        // page then continues the sign-in.
        shadowOf(activity).receiveResult(verify.intent, Activity.RESULT_OK, null);
        assertEquals(FirstPageActivity.class.getName(), SignedIn.nextScreen(backend, activity).getComponent().getClassName());
        assertEquals("1009", PrefsUtil.getString2(app, "userId"));
    }
}
