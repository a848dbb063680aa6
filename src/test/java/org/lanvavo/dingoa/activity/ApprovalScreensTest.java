/*
 * Drives the approval screens as signed-in users against the Backend rule, where
 * WorkSession.signIn switches the current user and returns the app. typePage opens the approval
 * type page for company 2001 from the locally cached group. submit makes the approval page's
 * WebView call its h5NetRequest bridge with an add_approve_v2 request and lets the backend answer
 * it. The tests then check stored backend rows, which auto-approval label is visible, and list
 * rows read through RecyclerView adapters.
 */
package org.lanvavo.dingoa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Approvals of the company 示例科技 (2001): the type page of the team home page (the auto-approval
 * feature is unpaid unless bought), the approval page sending a leave request for its H5 form, the
 * approver's list on the team home page, and copying an approval to a colleague.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class ApprovalScreensTest {

    @Rule
    public Backend backend = new Backend();

    private DingdingApplication app;

    private ApproveTypeActivity typePage() throws Exception {
        // The company group is read from the local group table of whoever is signed in at the
        // time.
        Group company = GroupListDBClient.get(app).select("2001", app.getUser_2().getId());
        // These extras mirror how the team home page opens the type page for that company.
        Intent intent = new Intent(app, ApproveTypeActivity.class).putExtra("fromgroup", true)
                .putExtra("groupinfo", company).putExtra("workgroup_id", "2001").putExtra("entry", "2");
        return Robolectric.buildActivity(ApproveTypeActivity.class, intent).setup().get();
    }

    /** The approval page's H5 form submits a leave request (through the app, as its bridge does). */
    private void submit(SendApproveNewActivity page, String workgroup) throws Exception {
        WebView web = (WebView) page.findViewById(R.id.webview);
        // The bridge call carries the endpoint and the form fields as one JSON string. approve_uid
        // 1001 names the approver.
        SignedIn.pageCalls(web, "h5NetRequest", new JSONObject()
                .put("method", "system_service.php?action=add_approve_v2")
                .put("args", new JSONObject().put("workgroup_id", workgroup).put("approve_type", "1").put("title", "请假")
                        .put("content", "家中有事请假三天").put("approve_uid", "1001")).toString());
        // The backend answers the pending request and returns the answer to the page. This must
        // happen before the approvals table can be checked.
        SignedIn.answerToPage(backend, web);
        assertFalse(backend.rows("approvals").isEmpty());
    }

    @Test
    public void leaveRequestIsSentFromTheTypePageAndListedForTheApprover() throws Exception {
        // User 1002 is the one asking for leave.
        app = WorkSession.signIn(backend, "1002");
        ApproveTypeActivity types = typePage();
        // The company has not bought the feature, so the label for viewing auto-approvals hides
        // and the label for creating one stays.
        backend.await("the buy status", () -> types.findViewById(R.id.see_automated_approval_tv).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, types.findViewById(R.id.create_automated_approval_tv).getVisibility());

        // The leave tile opens the approval page with approve_type 1 and passes the workgroup id
        // on.
        types.findViewById(R.id.qingjia_lay).performClick();
        Intent send = shadowOf(types).getNextStartedActivity();
        assertEquals(SendApproveNewActivity.class.getName(), send.getComponent().getClassName());
        assertEquals(1, send.getIntExtra("approve_type", -1));
        SendApproveNewActivity page = Robolectric.buildActivity(SendApproveNewActivity.class, send).setup().get();
        submit(page, send.getStringExtra("workgroup_id"));
        JSONObject approval = backend.rows("approvals").get(0);
        // The sender is the signed-in user and the approver is the approve_uid from the form.
        assertEquals("1002", approval.getString("post_uid"));
        assertEquals("1001", approval.getString("do_uid"));
        assertEquals("2001", approval.getString("workgroup_id"));

        // The same approval is then viewed by the approver, user 1001.
        app = WorkSession.signIn(backend, "1001");
        Intent listIntent = new Intent(app, ApproveListActivity.class).putExtra("groupid", "2001").putExtra("workgroup_name", "示例科技有限公司");
        ApproveListActivity list = Robolectric.buildActivity(ApproveListActivity.class, listIntent).setup().get();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.list);
        // The adapter is set only once the list answer arrives.
        backend.await("the list", () -> rows.getAdapter() != null);
        View row = WorkSession.row(rows, 0);
        assertEquals("请假", ((TextView) row.findViewById(R.id.approve_title)).getText().toString());
        assertEquals("等待审批", ((TextView) row.findViewById(R.id.approve_status)).getText().toString());
    }

    @Test
    public void boughtFeatureShowsTheAutoApprovalsAndADepartmentSendsForItsCompany() throws Exception {
        app = WorkSession.signIn(backend, "1002");
        // Marking approvals as bought for company 2001 swaps which auto-approval label shows.
        backend.setPaid("approve:2001");
        ApproveTypeActivity types = typePage();
        backend.await("the buy status", () -> types.findViewById(R.id.create_automated_approval_tv).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, types.findViewById(R.id.see_automated_approval_tv).getVisibility());

        // the page of the department 研发部 (2002) sends for the company it belongs to
        SendApproveNewActivity page = Robolectric.buildActivity(SendApproveNewActivity.class,
                new Intent(app, SendApproveNewActivity.class).putExtra("approve_type", 1)).setup().get();
        // The page gets no workgroup_id extra, and the form names department 2002. The stored
        // approval must still carry company 2001.
        submit(page, "2002");
        assertEquals("2001", backend.rows("approvals").get(0).getString("workgroup_id"));
    }

    @Test
    public void approvalIsCopiedToAColleague() throws Exception {
        // Approval 5 starts with no copies, and team 3002 holds users 1002 and 1003.
        backend.put("approvals", "{\"id\":\"5\",\"workgroup_id\":\"2001\",\"post_uid\":\"1002\",\"do_uid\":\"1001\","
                + "\"copy_uids\":[],\"title\":\"请假\",\"approve_status\":\"0\",\"create_time\":\"2024-05-06 09:00:00\"}");
        backend.put("nodes", "{\"id\":\"3002\",\"type\":\"team\",\"name\":\"项目组\",\"parent_id\":\"0\",\"company_id\":\"0\","
                + "\"members\":[\"1002\",\"1003\"]}");
        app = WorkSession.signIn(backend, "1002");
        // The cached group members for 1002 are replaced with exactly these two, so the picker
        // lists them without waiting on the network.
        AllUserDBClient.get(app, "1002").clearGroupUses("1002");
        ArrayList<GUser> members = new ArrayList<GUser>();
        members.add(new GUser(new JSONObject("{\"uid\":1002,\"nickname\":\"李四\",\"node_id\":3002,\"is_activated\":1}")));
        members.add(new GUser(new JSONObject("{\"uid\":1003,\"nickname\":\"王五\",\"node_id\":3002,\"is_activated\":1}")));
        AllUserDBClient.get(app, "1002").insert(members, "1002");

        // as the approval's detail page opens the picker
        Intent intent = new Intent(app, SelMemberFragmentActivity.class).putExtra("list_type", 2)
                .putExtra("cc_approve", true).putExtra("approve_id", "5");
        SelMemberFragmentActivity page = Robolectric.buildActivity(SelMemberFragmentActivity.class, intent).setup().get();
        RecyclerView teams = (RecyclerView) page.findViewById(R.id.selmember_list);
        backend.await("the teams", () -> teams.getAdapter() != null);
        // Opening the team row replaces the list with the member fragment, which is looked up by
        // its tag.
        WorkSession.rowWith(teams, "项目组").performClick();
        backend.await("the team", () -> page.getSupportFragmentManager().findFragmentByTag("GroupMemSelFragment") != null);
        RecyclerView people = (RecyclerView) page.getSupportFragmentManager().findFragmentByTag("GroupMemSelFragment")
                .getView().findViewById(R.id.ddfriend_list);
        backend.await("the members", () -> people.getAdapter() != null && people.getAdapter().getItemCount() > 0);
        WorkSession.rowWith(people, "王五").performClick();
        ((Button) page.findViewById(R.id.confirm_btn)).performClick();
        // Confirming the selection asks once more in a dialog, and its OK button sends the copy.
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.ok).performClick();

        backend.await("the copy", () -> page.isFinishing());
        // Only the picked colleague 1003 becomes a copy recipient, and a cc_approve_after
        // follow-up is addressed to them.
        assertEquals("[\"1003\"]", backend.row("approvals", "id", "5").getJSONArray("copy_uids").toString());
        backend.await("the follow-up", () -> backend.row("followups", "action", "cc_approve_after") != null);
        assertTrue(backend.row("followups", "action", "cc_approve_after").getString("to_uid").contains("1003"));
    }
}
