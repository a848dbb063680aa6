/*
 * Builds StartActivity in two preference states and follows where it goes. With no saved
 * preferences it must lead to the guide. The test jumps the guide's pager to the third page and
 * taps its button to reach the login page. It then checks that the init reply's sts and upload
 * callback urls were stored in preferences, that the web root is kept in the application, and that
 * one advert request was sent. With automatic login on and an account stored, StartActivity signs
 * in with that account and opens the main page, saving the secret and temporary password from the
 * backend row.
 */
package org.lanvavo.dingoa.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.json.JSONObject;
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
 * The start screen fetches the init info (service addresses, kept for later calls) and the
 * start-screen advert from the backend stand-in, then opens the first-run guide; with automatic
 * login on it signs in with the stored account first and opens the main page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class StartActivityTest {

    @Rule
    public Backend backend = new Backend();

    private final DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();

    @Test
    public void firstStartStoresTheServiceAddressesAndGoesThroughTheGuideToLogin() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

        Intent next = SignedIn.nextScreen(backend, activity);
        assertEquals(ShowActivity.class.getName(), next.getComponent().getClassName());
        ShowActivity guide = Robolectric.buildActivity(ShowActivity.class, next).setup().get();
        ((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        // The pager was set to index 2 with smoothScroll false, so it is already on that page and
        // the button tapped is the one shown there.
        guide.findViewById(R.id.button).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // The preference keys sts_url and upload_callbackstr must hold exactly these two service
        // urls after start.
        assertEquals("https://dd.service.example/web/webservice/system_service.php?action=get_sts_detail",
                PrefsUtil.getString2(app, "sts_url"));
        assertEquals("https://dd.service.example/web/webservice/system_service.php?action=upload_callback",
                PrefsUtil.getString2(app, "upload_callbackstr"));
        assertEquals("https://dd.service.example/", app.getSysInitInfo().getSys_web_root());
        // Exactly one advert request is sent during start.
        assertEquals(1, backend.requests("webservice.php?c=Public&a=upAdvertInfo").size());
    }

    @Test
    public void automaticLoginSignsInWithTheStoredAccount() throws Exception {
        // These preferences are written before the activity is built, so StartActivity finds
        // automatic login on with this stored account when it starts.
        PrefsUtil.putBoolean2(app, "first_481_autologin0ff", true);
        PrefsUtil.putString2(app, "automaticlogin", "on");
        PrefsUtil.putString2(app, "userId", "1001");
        PrefsUtil.putString2(app, "username", "13800000001");
        PrefsUtil.putString2(app, "password", "123456");

        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

        Intent next = SignedIn.nextScreen(backend, activity);
        assertEquals(FirstPageActivity.class.getName(), next.getComponent().getClassName());
        // The first login request must carry the stored phone as username.
        assertEquals("13800000001", backend.requests("webservice.php?c=Public&a=login").get(0).params.get("username"));
        JSONObject account = backend.row("users", "uid", "1001");
        // user_secret and temppwd must equal the account row's values, so the sign-in reply's
        // fields were saved.
        assertEquals(account.getString("user_secret"), PrefsUtil.getString2(app, "user_secret"));
        assertEquals(account.getString("rand_password"), PrefsUtil.getString2(app, "temppwd"));
        // The in-memory user must be the account that just signed in.
        assertEquals("张三", app.getUser_2().getNickname());
    }
}
