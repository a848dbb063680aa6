/*
 * Checks the wallet and the pages it leads to for user 1002. There are two recharge orders, of
 * which only order 9 is marked paid. Each next page is built from the intent the previous one
 * started, read with getNextStartedActivity, so the order of taps and builds matters.
 * SignedIn.shown is given the backend and returns the matching view, which the tests then tap or
 * only use as a check.
 */
package org.lanvavo.dingoa.messagearrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.coupon.activity.CouponAvtivity;
import org.lanvavo.dingoa.coupon.activity.MyCouponActivity;
import org.lanvavo.dingoa.testing.Backend;
import org.lanvavo.dingoa.testing.SignedIn;
import org.lanvavo.dingoa.testing.WorkSession;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The wallet: the balances and the coupon count come from the server; the trade log lists the
 * paid recharges; from my coupons a coupon on offer is claimed and is then in my coupons; a coupon
 * whose every copy was claimed shows so and offers no claim.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class MyWalletListActivityTest {

    @Rule
    public Backend backend = new Backend();

    private final DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        WorkSession.signIn(backend, "1002");
        // Order 9, with 20 times and 18.00, is marked paid below; order 10, with 50 times and
        // 40.00, stays unpaid.
        backend.put("arrive_orders", "{\"id\":\"9\",\"uid\":\"1002\",\"times\":20,\"money\":\"18.00\","
                + "\"keytype\":\"1\",\"regdate\":\"2024-05-02 09:30:00\"}");
        backend.put("arrive_orders", "{\"id\":\"10\",\"uid\":\"1002\",\"times\":50,\"money\":\"40.00\","
                + "\"keytype\":\"1\",\"regdate\":\"2024-05-03 09:30:00\"}");
        backend.setPaid("arrive:9");
    }

    @Test
    public void theWalletShowsTheBalancesAndTheTradeLogThePaidRecharges() {
        MyWalletListActivity wallet = Robolectric.buildActivity(MyWalletListActivity.class).setup().get();
        View root = wallet.getWindow().getDecorView();
        // 20 is the times of paid order 9 alone; the unpaid order's 50 is not added to it.
        SignedIn.shown(backend, root, "20");
        assertNotNull(SignedIn.text(root, "0.00"));
        assertNotNull(SignedIn.text(root, "无"));

        // The title's right button starts the trade log; its started intent is used to build
        // TradeLogsActivity so any extras carry over.
        wallet.findViewById(R.id.button_title_right).performClick();
        Intent started = shadowOf(wallet).getNextStartedActivity();
        TradeLogsActivity log = Robolectric.buildActivity(TradeLogsActivity.class, started).setup().get();
        View logRoot = log.getWindow().getDecorView();
        SignedIn.shown(backend, logRoot, "18.00");
        assertNotNull(SignedIn.text(logRoot, "必达充值"));
        // The unpaid order's 40.00 must not be listed.
        assertNull(SignedIn.text(logRoot, "40.00"));
    }

    @Test
    public void aCouponClaimedIsInMyCoupons() {
        MyWalletListActivity wallet = Robolectric.buildActivity(MyWalletListActivity.class).setup().get();
        // Tapping 无 opens my coupons, which is empty at first since no voucher rows exist yet.
        SignedIn.tap(SignedIn.shown(backend, wallet.getWindow().getDecorView(), "无"));
        Intent started = shadowOf(wallet).getNextStartedActivity();
        // The controller is kept so the page can later be paused and resumed to load again.
        ActivityController<MyCouponActivity> mine = Robolectric.buildActivity(MyCouponActivity.class, started).setup();
        backend.await("my empty coupons", () -> mine.get().findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);

        mine.get().findViewById(R.id.tv_getcoupon).performClick();
        CouponAvtivity offers = Robolectric.buildActivity(CouponAvtivity.class,
                shadowOf(mine.get()).getNextStartedActivity()).setup().get();
        View offersRoot = offers.getWindow().getDecorView();
        SignedIn.shown(backend, offersRoot, "新人专享券");
        SignedIn.tap(((android.support.v7.widget.RecyclerView) offers.findViewById(R.id.rv_coupon))
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_get));
        backend.await("the claim", () -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
        offers.finish();

        // After the offers page finishes, pause and resume make my coupons load again and show the
        // claimed coupon.
        mine.pause().resume();
        SignedIn.shown(backend, mine.get().getWindow().getDecorView(), "新人专享券");
        // One claim adds exactly one voucher row.
        assertEquals(1, backend.rows("vouchers").size());
    }

    @Test
    public void aCouponAllClaimedCannotBeClaimedAgain() {
        // A voucher of coupon vid 2 already held by user 1003; by the assertions that exhausts
        // 营销学院券, the offer at position 1, which then shows 已领完 and hides its claim button.
        backend.put("vouchers", "{\"id\":\"40\",\"vid\":\"2\",\"uid\":\"1003\",\"status\":\"1\"}");
        CouponAvtivity offers = Robolectric.buildActivity(CouponAvtivity.class).setup().get();
        View root = offers.getWindow().getDecorView();
        SignedIn.shown(backend, root, "已领完");
        View second = ((android.support.v7.widget.RecyclerView) offers.findViewById(R.id.rv_coupon))
                .findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.GONE, second.findViewById(R.id.tv_get).getVisibility());
        assertEquals("营销学院券", ((android.widget.TextView) second.findViewById(R.id.tv_name)).getText().toString());
    }
}
