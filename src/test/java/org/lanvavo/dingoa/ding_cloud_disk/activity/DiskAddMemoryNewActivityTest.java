/*
 * Opens the disk capacity purchase page for disk 2001 of type 1. It places an order through the
 * payment chooser and waits for the toast that answers it. Orders and coin top-ups are marked paid
 * through backend.setPaid, using keys of the form "disk:" or "coin:" plus the order id. The
 * records helper opens the purchase list from the title button and waits for its load to finish.
 * The records helper can also be used after an order has been set paid, to see it listed.
 */
package org.lanvavo.dingoa.ding_cloud_disk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.ding_cloud_disk.DiskPages;
import org.lanvavo.dingoa.testing.Backend;
import org.lanvavo.dingoa.testing.WorkSession;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import xtom.frame.util.PrefsUtil;

/**
 * Buying disk capacity with Alipay: the order is placed with the disk service, the payment answers
 * unpaid and the page says so and stays open, with no purchase in the records; an order only a
 * test sets paid is listed there and adds its capacity to the disk. Paying with the wallet's coins
 * is refused while they fall short of the price; a coin purchase set paid spends them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class DiskAddMemoryNewActivityTest {

    /**
     * The rule supplies the service behind sign-in, the payment requests and the stored orders and
     * rows read below.
     */
    @Rule
    public Backend backend = new Backend();

    private final DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Each case runs as account 1001, which is also the uid of the coin orders below.
        WorkSession.signIn(backend, "1001");
    }

    @Test
    public void alipayAnswersUnpaidAndThePageSaysPaymentFailed() {
        DiskAddMemoryNewActivity page = openAndOrder();
        Backend.Request order = backend.requests("app/dingpan/pay").get(0);
        // paytype 1 marks this Alipay order, and disk_id comes from the page's diskId extra.
        assertEquals("1", order.params.get("paytype"));
        assertEquals("2001", order.params.get("disk_id"));
        assertFalse(page.isFinishing());
        // A list with no adapter yet counts as zero records.
        assertEquals(0, records(page).getAdapter() == null ? 0 : records(page).getAdapter().getItemCount());
    }

    private DiskAddMemoryNewActivity openAndOrder() {
        // Alipay comes back unpaid here, so the toast expected is the payment-failed text.
        return openAndOrder(R.id.pay_sel_alipay, "支付失败！");
    }

    private DiskAddMemoryNewActivity openAndOrder(int payWith, String answer) {
        Intent intent = new Intent(app, DiskAddMemoryNewActivity.class)
                .putExtra("diskId", "2001").putExtra("diskType", "1");
        DiskAddMemoryNewActivity page = Robolectric.buildActivity(DiskAddMemoryNewActivity.class, intent).setup().get();
        // The confirm click shows the payment chooser; idling the main looper lets the dialog
        // fragment attach before it is looked up by tag.
        page.findViewById(R.id.addMemoryConfirmBt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment paySel = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("paySelTypeDialogFragment");
        paySel.getDialog().findViewById(payWith).performClick();
        // The toast text is the only signal that the payment has been answered, so the wait polls
        // for it.
        backend.await("the payment's answer", () -> ShadowToast.showedToast(answer));
        return page;
    }

    /** The purchase records the page's title button opens, once loaded. */
    private RecyclerView records(DiskAddMemoryNewActivity page) {
        page.findViewById(R.id.button_title_right).performClick();
        AddMemoryRecordActivity records = Robolectric.buildActivity(AddMemoryRecordActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        // The page must have had its answer and still be open before its list is read.
        backend.await("the records", () -> answered(records) && !records.isFinishing());
        // The orders list is requested as part of loading, so the list read is based on that
        // request.
        assertFalse(backend.requests("app/dingpan/orderList").isEmpty());
        return (RecyclerView) records.findViewById(R.id.addMemoryRecordRv);
    }

    /** Whether the page has had the answer to its request: the progress dialog it shows meanwhile came and went. */
    private static boolean answered(Activity page) {
        // A dialog's context wraps the activity, so the base context ties the dialog to this page.
        // A dismissed dialog means the page's request was answered, while a page that never showed
        // one reads as unanswered.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (((ContextWrapper) dialog.getContext()).getBaseContext() == page && !dialog.isShowing())
                return true;
        }
        return false;
    }

    @Test
    public void anOrderSetPaidIsListedAndAddsItsCapacity() {
        DiskAddMemoryNewActivity page = openAndOrder();
        // The order's stored id, with the disk prefix, is the key that marks it paid.
        backend.setPaid("disk:" + backend.rows("disk_orders").get(0).optString("id"));

        RecyclerView list = records(page);
        backend.await("the paid order", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // Finds the record row whose addSize view shows 100G; its status shows 正常.
        View row = DiskPages.row(list, R.id.addSize, "100G");
        assertEquals("正常", ((TextView) row.findViewById(R.id.status)).getText().toString());
        DingCloudDiskDetailsActivity disk = Robolectric.buildActivity(DingCloudDiskDetailsActivity.class,
                DiskPages.sharedDisk("2001", "1", "示例科技有限公司", true)).setup().get();
        // The disk's capacity is 110 GiB, that is 110 × 1024³ = 118111600640 bytes, once the paid
        // 100G order is counted.
        backend.await("the disk's space", () -> disk.capacity == 110L * 1024 * 1024 * 1024);
    }

    @Test
    public void coinsShortOfThePriceBuyNothingAndAPaidCoinPurchaseSpendsThem() {
        // With only this top-up of 999 coins, the balance falls short of the price, and no disk
        // order is stored.
        backend.put("coin_orders", "{\"id\":\"1\",\"uid\":\"1001\",\"coin_num\":\"999\"}");
        backend.setPaid("coin:1");
        DiskAddMemoryNewActivity page = openAndOrder(R.id.pay_sel_coin, "盯点余额不足");
        assertTrue(backend.rows("disk_orders").isEmpty());
        assertFalse(page.isFinishing());

        backend.put("coin_orders", "{\"id\":\"2\",\"uid\":\"1001\",\"coin_num\":\"1\"}");
        // The second top-up adds 1 coin, making 1000 in all; the purchase then leaves the balance
        // at 0.00.
        backend.setPaid("coin:2");
        // The disk order table is still empty here, so the order about to be placed gets id 1, and
        // it is marked paid before it is placed.
        backend.setPaid("disk:1");
        openAndOrder(R.id.pay_sel_coin, "扩容成功！");
        // paytype 3 marks the coin payment.
        assertEquals("3", backend.row("disk_orders", "id", "1").optString("paytype"));
        // The balance is kept in preferences under coin_num_ followed by the uid.
        assertEquals("0.00", PrefsUtil.getString2(app, "coin_num_1001"));
    }
}
