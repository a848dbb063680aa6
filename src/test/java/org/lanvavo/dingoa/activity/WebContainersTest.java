/*
 * Exercises the app's WebView screens through the bridge helpers in SignedIn. Each test builds a
 * container from an Intent, checks the URL its WebView last loaded, makes the page call a named
 * bridge handler with a JSON argument via SignedIn.pageCalls, and reads what went back to the page
 * with SignedIn.answerToPage. Handlers that call the server are checked against the requests the
 * Backend rule recorded; handlers that open screens are checked through the next started activity,
 * whose result can be fed back into the container. setUp signs user 1002 in before each test.
 */
package org.lanvavo.dingoa.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.coupon.activity.MyCouponActivity;
import org.lanvavo.dingoa.qyxy.QyxyWebActivity;
import org.lanvavo.dingoa.schoolCollege.activity.CourseTypeListActivity;
import org.lanvavo.dingoa.testing.Backend;
import org.lanvavo.dingoa.testing.SignedIn;
import org.lanvavo.dingoa.testing.WorkSession;
import org.lanvavo.dingoa.util.H5UrlFactory;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import wendu.dsbridge.DWebView;
import xtom.frame.util.PrefsUtil;

/**
 * The web containers: each loads its page from the address the app was given, and the page's
 * bridge calls reach the Java handlers, whose answers go back to the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class WebContainersTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Taken from Robolectric when the test instance is built and used for every Intent below.
     */
    private final DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        WorkSession.signIn(backend, "1002");
    }

    @Test
    public void aPagesNetRequestReachesTheServerAndItsAnswerThePage() throws Exception {
        backend.put("coin_orders", "{\"id\":\"5\",\"uid\":\"1002\",\"coin_num\":30}");
        // The seeded order of 30 coins is what the wallet answer must list; setPaid is keyed
        // "coin:" plus the order id 5.
        backend.setPaid("coin:5");
        String url = "https://web.cardapp.example/subaccout/static/carddetail.html?id=71";
        CommonWebActivity page = Robolectric.buildActivity(CommonWebActivity.class,
                new Intent(app, CommonWebActivity.class).putExtra("weburl", url)).setup().get();
        WebView web = page.getWebView();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The argument names the server method in method and its parameters in args.
        SignedIn.pageCalls(web, "h5NetRequest", "{\"method\":\"system_service.php?action=get_my_wallet\",\"args\":{}}");
        JSONObject answer = new JSONObject(SignedIn.answerToPage(backend, web));
        assertEquals("30", answer.getJSONArray("infor").getJSONObject(0).getString("coin_num"));
        // The page sent empty args, so the token found in the recorded request was added on the
        // Java side from the signed-in user.
        assertEquals(app.getUser_2().getToken(),
                backend.requests("system_service.php?action=get_my_wallet").get(0).params.get("token"));
    }

    @Test
    public void aPagesNetRequestThatFailsHandsThePageTheServersRefusal() throws Exception {
        CommonWebActivity page = Robolectric.buildActivity(CommonWebActivity.class,
                new Intent(app, CommonWebActivity.class).putExtra("weburl", "https://h5.example/dingdinghtml/activity/")).setup().get();
        // Voucher 99 is not seeded; the page is handed the server's refusal object itself, status
        // 0 with its message, and the vid it sent is checked in the request.
        SignedIn.pageCalls(page.getWebView(), "h5NetRequest", "{\"method\":\"system_service.php?action=get_vouchers\",\"args\":{\"vid\":\"99\"}}");
        JSONObject answer = new JSONObject(SignedIn.answerToPage(backend, page.getWebView()));
        assertEquals(0, answer.getInt("status"));
        assertEquals("优惠券不存在", answer.getString("msg"));
        assertEquals("99", backend.requests("system_service.php?action=get_vouchers").get(0).params.get("vid"));
    }

    @Test
    public void theSchoolPageGetsTheCouponPickedForItsPayment() throws Exception {
        // Voucher 31 of kind 2 belongs to user 1002, which is what the coupon list opened below
        // offers.
        backend.put("vouchers", "{\"id\":\"31\",\"vid\":\"2\",\"uid\":\"1002\",\"status\":\"1\"}");
        CourseTypeListActivity list = Robolectric.buildActivity(CourseTypeListActivity.class,
                new Intent(app, CourseTypeListActivity.class).putExtra("selectedPos", 2)).setup().get();
        View listRoot = list.getWindow().getDecorView();
        // Waits until the list shows the course name before tapping it; the tap starts the school
        // container with that course's address.
        SignedIn.shown(backend, listRoot, "营销年卡");
        SignedIn.tap(SignedIn.text(listRoot, "营销年卡"));
        SchoolWebActivity school = Robolectric.buildActivity(SchoolWebActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        WebView web = school.getWebView();
        assertEquals(H5UrlFactory.getH5SchoolFullHttpUrl("ztjj/ztjj.html?sid=60&title=营销年卡"), shadowOf(web).getLastLoadedUrl());

        // The pay handler opens the coupon screen for keytype 3 and keyid 2; the answer reaches
        // the page only after the coupon screen's result is delivered back by receiveResult.
        SignedIn.pageCalls(web, "h5PayCourseCoupon", "{\"keytype\":\"3\",\"keyid\":\"2\"}");
        Intent pick = shadowOf(school).getNextStartedActivity();
        MyCouponActivity coupons = Robolectric.buildActivity(MyCouponActivity.class, pick).setup().get();
        View root = coupons.getWindow().getDecorView();
        SignedIn.shown(backend, root, "营销学院券");
        root.findViewById(R.id.tv_canuse).performClick();
        // Tapping the usable button returns the school container's own coupon result code.
        assertEquals(SchoolWebActivity.RESULTCODE_COUPONUSE, shadowOf(coupons).getResultCode());
        shadowOf(school).receiveResult(pick, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        JSONObject answer = new JSONObject(SignedIn.answerToPage(backend, web));
        assertEquals("31", answer.getString("id"));
        // The answer names the picked voucher by its row id 31 and carries its amount, "30".
        assertEquals("30", answer.getString("money"));
    }

    @Test
    public void theCompanySchoolPageAsksWhetherACourseIsDownloaded() throws Exception {
        String url = H5UrlFactory.getH5QyxyFullHttpUrl("index/index.html");
        QyxyWebActivity page = Robolectric.buildActivity(QyxyWebActivity.class,
                new Intent(app, QyxyWebActivity.class).putExtra("weburl", url)).setup().get();
        WebView web = page.getWebView();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        SignedIn.pageCalls(web, "h5CourseIsDownloaded", "{\"courseid\":\"q1\"}");
        // No download of course q1 is made in the test, so the handler answers "0".
        assertEquals("0", SignedIn.answerToPage(backend, web));
        SignedIn.pageCalls(web, "h5GotoMyDownload", "{}");
        assertEquals("org.lanvavo.dingoa.qyxy.CompanySchoolDownActivity",
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theActivityPageFromTheStartInfoOffersTheWechatAssistant() throws Exception {
        // the start screen keeps the init's activity page address
        PrefsUtil.putString2(app, "yy_activity_url", backend.setting("init").getString("activity_url"));
        // Built without an Intent: the screen loads the address stored under yy_activity_url by
        // the line above.
        DsWebActivity page = Robolectric.buildActivity(DsWebActivity.class).setup().get();
        DWebView web = (DWebView) page.findViewById(R.id.webview);
        assertEquals("https://h5.example/dingdinghtml/activity/", shadowOf(web).getLastLoadedUrl());
        SignedIn.pageCalls(web, "zwx", "{}");
        // The zwx handler is expected to answer with a toast asking for an install first.
        assertEquals("请先安装微信再查看!", ShadowToast.getTextOfLatestToast());
    }
}
