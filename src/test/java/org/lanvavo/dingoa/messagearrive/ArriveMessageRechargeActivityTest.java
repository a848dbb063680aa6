/*
 * Checks the recharge page for user 1001. setUp stores a times count of 3 in prefs under the
 * user's key, one server order of three times and one paid mark. The test reads the shown count,
 * taps recharge, picks Alipay in the pay-type dialog and checks the toast and the activity result.
 */
package org.lanvavo.dingoa.messagearrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.User;
import org.lanvavo.dingoa.testing.Backend;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import xtom.frame.util.PrefsUtil;

/**
 * Recharging arrive-message times: the page shows the times left, and paying (here with Alipay)
 * answers unpaid, so nothing is handed back as recharged.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class ArriveMessageRechargeActivityTest {

    @Rule
    public Backend backend = new Backend();

    private final DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        app.setUser(new User(new JSONObject("{\"uid\":\"1001\",\"nickname\":\"张三\"}")));
        // The key ends with the uid 1001 of the user set above; the page is expected to show this
        // stored 3.
        PrefsUtil.putString2(app, "arrive_msg_num_1001", "3");
        // three times bought earlier: the server says so too
        backend.put("arrive_orders", "{\"id\":\"1\",\"uid\":\"1001\",\"times\":3}");
        // Only arrive:1 is marked paid; the payment the test starts from the page is still
        // expected to come back as 支付失败.
        backend.setPaid("arrive:1");
    }

    @Test
    public void payingAnswersUnpaid() {
        ArriveMessageRechargeActivity page = Robolectric.buildActivity(ArriveMessageRechargeActivity.class).setup().get();
        assertEquals("3", ((TextView) page.findViewById(R.id.arrive_recharge_times)).getText().toString());

        page.findViewById(R.id.arrive_recharge_btn).performClick();
        // Idling lets the dialog fragment's transaction run, so findFragmentByTag below can find
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        // The tag has to match the one the page shows the pay-type dialog with.
        DialogFragment paySel = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("paySelTypeDialogFragment");
        paySel.getDialog().findViewById(R.id.pay_sel_alipay).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // With an unpaid answer the page must not set RESULT_OK, so a caller sees no recharge.
        assertNotEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }
}
