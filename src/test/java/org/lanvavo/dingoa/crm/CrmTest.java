/*
 * Runs the CRM screens under Robolectric against the Backend rule, with account 1001 signed in and
 * company 2001 and two of its members stored in the local group and user tables before each case.
 * The companyCrm helper walks the company picker, and optionally the add-customer chooser, to a
 * CRMActivity. Each case then makes the page call the app with SignedIn.pageCalls and reads the
 * app's reply with answerToPage. The cases cover request signing, the people picker, importing
 * customers by owner, passing page-sent customer data through a department picker, and the order
 * in which synced companies are listed.
 */
package org.lanvavo.dingoa.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.entity.GUser;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.testing.Backend;
import org.lanvavo.dingoa.testing.SignedIn;
import org.lanvavo.dingoa.testing.WorkSession;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * CRM: a company picked opens its CRM pages, whose request parameters the app signs; adding a
 * customer starts from the company; the page's people picker lists the company's members; the
 * user's own customer is imported into the company, someone else's is not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class CrmTest {

    /**
     * JUnit needs the rule as a public field; it supplies the service that WorkSession, SignedIn
     * and the await, rows and requests calls below all go through.
     */
    @Rule
    public Backend backend = new Backend();

    private final DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Signing in comes first, so that the per-account stores written below belong to account
        // 1001.
        WorkSession.signIn(backend, "1001");
        // the company and its people, as the contacts sync stores them
        GroupListDBClient.get(app).delete("1001");
        // Both tables are cleared before inserting, so each case starts from exactly the company
        // and two members below, whatever was stored before.
        AllUserDBClient.get(app, "1001").clearGroupUses("1001");
        // Type 2 with parent 0 and a company_id equal to its own id is how a top-level company is
        // stored, as GroupListDBClientTest's companies are too.
        GroupListDBClient.get(app).insert(new Group(new JSONObject("{\"group_name\":\"示例科技有限公司\",\"id\":\"2001\","
                + "\"group_type\":2,\"company_id\":\"2001\",\"parent_id\":\"0\",\"add_at\":\"2024-01-01\"}")), "1001");
        ArrayList<GUser> users = new ArrayList<GUser>();
        // Both members carry node_id 2001, which ties them to the company above; 1001 is the
        // signed-in user and 1002 is the member the picker case selects.
        users.add(new GUser(new JSONObject("{\"uid\":1001,\"nickname\":\"张三\",\"node_id\":2001,\"role\":\"admin\"}")));
        users.add(new GUser(new JSONObject("{\"uid\":1002,\"nickname\":\"李四\",\"node_id\":2001,\"role\":\"employee\"}")));
        AllUserDBClient.get(app, "1001").insert(users, "1001");
    }

    /**
     * Gives lowercase hex MD5: BigInteger(1, digest) reads the 16 bytes as an unsigned number, and
     * %032x puts back the leading zeros a small value would lose.
     */
    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** The CRM page of the company picked from the contacts tab's CRM entry. */
    private CRMActivity companyCrm(boolean fromIndex) {
        // fromIndex travels as the "fromindex" extra; when true, the company tap leads straight to
        // the CRM page, otherwise to AddCustomerChooseActivity first.
        ActivityCRMSelectCompany pick = Robolectric.buildActivity(ActivityCRMSelectCompany.class,
                new Intent(app, ActivityCRMSelectCompany.class).putExtra("fromindex", fromIndex)).setup().get();
        // The views are laid out first so the list has rows for SignedIn.text to find.
        SignedIn.layOut(pick.getWindow().getDecorView());
        SignedIn.tap(SignedIn.text(pick.getWindow().getDecorView(), "示例科技有限公司"));
        Intent next = shadowOf(pick).getNextStartedActivity();
        // Without the flag, the chooser's manual-add entry must be tapped; the intent it starts
        // replaces next.
        if (!fromIndex) {
            AddCustomerChooseActivity choose = Robolectric.buildActivity(AddCustomerChooseActivity.class, next).setup().get();
            SignedIn.layOut(choose.getWindow().getDecorView());
            SignedIn.tap(SignedIn.text(choose.getWindow().getDecorView(), "手动添加"));
            next = shadowOf(choose).getNextStartedActivity();
        }
        return Robolectric.buildActivity(CRMActivity.class, next).setup().get();
    }

    @Test
    public void theCompanyCrmPageGetsItsParametersSigned() throws Exception {
        WebView web = companyCrm(true).getWebView();
        // A picker opened with the index flag loads the company's customer-list route.
        assertEquals("https://web.example/crm/v6/company/#/customerlist", shadowOf(web).getLastLoadedUrl());
        // The page asks the app to sign user_id, company_id and an empty remark.
        SignedIn.pageCalls(web, "h5NetReqParamsEncrypt", "{\"user_id\":\"1001\",\"company_id\":\"2001\",\"remark\":\"\"}");
        JSONObject signed = new JSONObject(SignedIn.answerToPage(backend, web));
        // The expected sign is the MD5 of the parameters in name order, joined as key=value with
        // &, with the empty remark left out. The nonce and timestamp come from the reply itself.
        // For example, company_id=2001&nonce=N&timestamp=T&user_id=1001.
        assertEquals(md5("company_id=2001&nonce=" + signed.getString("nonce") + "&timestamp="
                + signed.getString("timestamp") + "&user_id=1001"), signed.getString("sign"));
    }

    @Test
    public void thePagesPeoplePickerAnswersWithTheMemberPicked() throws Exception {
        CRMActivity crm = companyCrm(false);
        WebView web = crm.getWebView();
        // Without the index flag, the manual-add route loads; startsWith allows for whatever
        // follows close=3.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://web.example/crm/v6/company/#/manualadd?close=3"));
        // The chooseSomeone call, with empty arguments, makes the CRM page start
        // CRMChooseSomeoneActivity.
        SignedIn.pageCalls(web, "chooseSomeone", "{}");
        CRMChooseSomeoneActivity chooser = Robolectric.buildActivity(CRMChooseSomeoneActivity.class,
                shadowOf(crm).getNextStartedActivity()).setup().get();
        View root = chooser.getWindow().getDecorView();
        // Waits through the backend until the member's row shows before tapping it.
        SignedIn.shown(backend, root, "李四");
        SignedIn.tap(SignedIn.text(root, "李四"));
        // The reply is a JSON array of the people picked; personId 1002 is the second member
        // stored in setUp.
        JSONArray picked = new JSONArray(SignedIn.answerToPage(backend, web));
        assertEquals("1002", picked.getJSONObject(0).getString("personId"));
    }

    @Test
    public void aCustomerOfMineIsImportedIntoTheCompany() throws Exception {
        // Customer c1 belongs to the signed-in user 1001 and has company_id 0, so it is in no
        // company yet.
        backend.put("customers", "{\"id\":\"c1\",\"uid\":\"1001\",\"company_id\":\"0\",\"name\":\"王总\"}");
        CRMActivity crm = companyCrm(true);
        // An h5AddFriend call with type import makes the CRM page start AddCustomerActivity.
        SignedIn.pageCalls(crm.getWebView(), "h5AddFriend", "{\"type\":\"import\",\"customer_id\":\"c1\"}");
        AddCustomerActivity add = Robolectric.buildActivity(AddCustomerActivity.class,
                shadowOf(crm).getNextStartedActivity()).setup().get();
        add.findViewById(R.id.list_compnay).performClick();
        // The import counts as done only when the stored customer row shows company_id 2001.
        backend.await("the import", () -> "2001".equals(backend.rows("customers").get(0).optString("company_id")));
        // The import request goes out as a CRM request and carries a sign.
        assertEquals("crm", backend.requests("personal/customer/import_to_company").get(0).params.get("httptype"));
        assertNotNull(backend.requests("personal/customer/import_to_company").get(0).params.get("sign"));
    }

    @Test
    public void someoneElsesCustomerIsNotImported() throws Exception {
        // This is the same setup as the import case, except that the owner is 1002, who is not the
        // signed-in user.
        backend.put("customers", "{\"id\":\"c2\",\"uid\":\"1002\",\"company_id\":\"0\",\"name\":\"赵总\"}");
        CRMActivity crm = companyCrm(true);
        SignedIn.pageCalls(crm.getWebView(), "h5AddFriend", "{\"type\":\"import\",\"customer_id\":\"c2\"}");
        AddCustomerActivity add = Robolectric.buildActivity(AddCustomerActivity.class,
                shadowOf(crm).getNextStartedActivity()).setup().get();
        add.findViewById(R.id.list_compnay).performClick();
        // The refusal shows up only as a toast; the row's company_id stays 0.
        backend.await("the refusal", () -> "没有可导入的客户".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", backend.rows("customers").get(0).optString("company_id"));
    }

    @Test
    public void aCustomerSentByThePageGoesToTheAddPageOfTheDepartmentPicked() throws Exception {
        CRMActivity crm = companyCrm(true);
        // args is a JSON string nested inside the JSON arguments, hence the double escaping; its
        // keys are the name and phone field labels.
        SignedIn.pageCalls(crm.getWebView(), "h5SendCustomerData",
                "{\"args\":\"{\\\"姓名\\\":\\\"王总\\\",\\\"手机\\\":\\\"13900000000\\\"}\"}");
        AddCustomerChooseDepartmentActivity pick = Robolectric.buildActivity(AddCustomerChooseDepartmentActivity.class,
                shadowOf(crm).getNextStartedActivity()).setup().get();
        SignedIn.layOut(pick.getWindow().getDecorView());
        SignedIn.tap(SignedIn.text(pick.getWindow().getDecorView(), "示例科技有限公司"));
        Intent next = shadowOf(pick).getNextStartedActivity();
        // count_before grows by one per hop: the new CRM page gets the calling page's value, read
        // as 1 when absent, plus one.
        assertEquals(crm.getIntent().getIntExtra("count_before", 1) + 1, next.getIntExtra("count_before", 0));
        CRMActivity add = Robolectric.buildActivity(CRMActivity.class, next).setup().get();
        // A scan-type request gives back the customer sent earlier: the name goes to name, and the
        // phone becomes the first element of a phone array.
        SignedIn.pageCalls(add.getWebView(), "h5GetCustomerInfo", "{\"type\":\"scan\"}");
        JSONObject info = new JSONObject(SignedIn.answerToPage(backend, add.getWebView())).getJSONObject("info");
        assertEquals("王总", info.getString("name"));
        assertEquals("13900000000", info.getJSONArray("phone").getString(0));
    }

    @Test
    public void theCompaniesSyncedAreListedInTheOrderTheUserJoinedThem() throws Exception {
        // Company 2009 records 1001 as joining it later than the company stored in setUp, whose
        // add_at is a year earlier.
        backend.put("nodes", "{\"id\":\"2009\",\"type\":\"company\",\"name\":\"远景贸易\",\"parent_id\":\"0\",\"company_id\":\"2009\","
                + "\"created_at\":\"2023-05-01 09:00:00\",\"members\":[\"1002\",\"1001\"],\"joined\":{\"1001\":\"2025-02-01 08:00:00\"}}");
        // Stores the synced nodes for the phone number and account, so the picker sees company
        // 2009 next to the one from setUp.
        SignedIn.withNodesSynced(backend, "13800000001", "1001", "2009");
        ActivityCRMSelectCompany pick = Robolectric.buildActivity(ActivityCRMSelectCompany.class).setup().get();
        RecyclerView list = (RecyclerView) pick.findViewById(R.id.rv);
        // Positions follow join time: the earlier-joined company is row 0 and 2009 is row 1.
        assertEquals(0, list.getChildAdapterPosition(WorkSession.rowWith(list, "示例科技有限公司")));
        assertEquals(1, list.getChildAdapterPosition(WorkSession.rowWith(list, "远景贸易")));
    }
}
