/*
 * Runs member management screens for nodes synced with SignedIn.withNodesSynced, then checks the
 * Backend's nodes and applications rows. Invitations go through the invite helper, which feeds the
 * page a picker answer directly. Resignation and manager changes select list rows by name or
 * position, tap save and confirm the dialog. The members helper returns a node's members array as
 * JSON text, so membership checks are substring matches on a user id.
 */
package org.lanvavo.dingoa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.testing.Backend;
import org.lanvavo.dingoa.testing.SignedIn;
import org.lanvavo.dingoa.util.TempDataUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Members of a company or team: inviting (a manager's invitee joins, a member's waits for a
 * manager), setting members as resigned, and a team's managers (at most 5).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class MembersTest {

    @Rule
    public Backend backend = new Backend();

    private final DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();

    /**
     * Gives the members array as JSON text, for example ["1001","1002"]; callers test it with
     * contains on a user id.
     */
    private String members(String nodeId) {
        return backend.row("nodes", "id", nodeId).optJSONArray("members").toString();
    }

    /** Taps the member-list button on the right, then hands back the picker's choice of one user. */
    private static void invite(Activity page, String uid, String nickname) throws Exception {
        // The picker is only checked as the started activity, never run. An OK result with an
        // add_users list holding one SimpleUser, built from the uid and nickname, goes straight to
        // the page.
        page.findViewById(R.id.button_title_right).performClick();
        Intent picker = shadowOf(page).getNextStartedActivity();
        assertEquals(SelMemberFragmentActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<SimpleUser> chosen = new ArrayList<SimpleUser>();
        chosen.add(new SimpleUser(new JSONObject("{\"uid\":\"" + uid + "\",\"nickname\":\"" + nickname + "\"}")));
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("add_users", chosen));
    }

    @Test
    public void aCompanyAdminsInviteeJoinsAtOnce() throws Exception {
        Group company = SignedIn.withNodesSynced(backend, "13800000001", "1001", "2001");
        // TempDataUtil is loaded with the company's members from the local DB before the page is
        // built.
        TempDataUtil.getInstance().setUserList(AllUserDBClient.get(app, "1001").getGroupUers_s("1001", "2001"));
        Intent intent = new Intent(app, CompanyMemberActivity.class).putExtra("groupinfo", company).putExtra("role", "admin");
        CompanyMemberActivity page = Robolectric.buildActivity(CompanyMemberActivity.class, intent).setup().get();
        invite(page, "1004", "赵六");

        // An admin's invitee must appear in the members of 2001 directly, with no application
        // step.
        backend.await("the invitation", () -> members("2001").contains("1004"));
    }

    @Test
    public void aTeamMembersInviteeWaitsForAManager() throws Exception {
        Group team = SignedIn.withNodesSynced(backend, "13800000001", "1001", "3001");
        TempDataUtil.getInstance().setUserList(AllUserDBClient.get(app, "1001").getGroupUers_s("1001", "3001"));
        Intent intent = new Intent(app, GroupMemberActivity.class).putExtra("groupinfo", team).putExtra("role", "employee");
        GroupMemberActivity page = Robolectric.buildActivity(GroupMemberActivity.class, intent).setup().get();
        invite(page, "1003", "王五");

        backend.await("the invitation", () -> app.getString(R.string.invite_suc).equals(ShadowToast.getTextOfLatestToast()));
        // A member's invitee gets an applications row for node 3001, and the team's members stay
        // unchanged.
        assertEquals("3001", backend.row("applications", "uid", "1003").optString("node_id"));
        assertFalse(members("3001").contains("1003"));
    }

    /** The list's row that shows a name, after the list has its rows. */
    private static View row(ListView list, String name) {
        // Rows exist as child views only after populateItems. The row is matched by the texts it
        // shows, and the result is null when no row shows the name.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ContactScreensTest.texts(list.getChildAt(i)).contains(name))
                return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void membersSetAsResignedLeaveTheCompanyAndItsDepartments() throws Exception {
        Group company = SignedIn.withNodesSynced(backend, "13800000001", "1001", "2001");
        // Type 1 opens the company member management for admin 1001, listing the company members
        // read from the local DB after the sync.
        Intent intent = new Intent(app, ManageCompanyActivity.class).putExtra("groupinfo", company).putExtra("type", 1)
                .putExtra("companyid", "2001").putExtra("role", "admin")
                .putParcelableArrayListExtra("members", AllUserDBClient.get(app, "1001").getGroupUers_s("1001", "2001"));
        ManageCompanyActivity page = Robolectric.buildActivity(ManageCompanyActivity.class, intent).setup().get();
        // Selects 1003's row by name, then saves and confirms.
        row((ListView) page.findViewById(R.id.teammember_listview), "王五").performClick();
        page.findViewById(R.id.savebtn).performClick();
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.ok).performClick();

        // 1003 must leave both company 2001 and its department 2002.
        backend.await("the resignation", () -> !members("2001").contains("1003"));
        assertFalse(members("2002").contains("1003"));
    }

    /**
     * Opens ManageGroupActivity with type 2 for 1004 on the given team, listing the team's members
     * from the local DB after the sync.
     */
    private ManageGroupActivity managers(String teamId) throws Exception {
        Group team = SignedIn.withNodesSynced(backend, "13800000004", "1004", teamId);
        Intent intent = new Intent(app, ManageGroupActivity.class).putExtra("groupinfo", team).putExtra("type", 2)
                .putParcelableArrayListExtra("members", AllUserDBClient.get(app, "1004").getGroupUers_s("1004", teamId));
        return Robolectric.buildActivity(ManageGroupActivity.class, intent).setup().get();
    }

    @Test
    public void aTeamsAdminSetsItsManagers() throws Exception {
        ManageGroupActivity page = managers("3001");
        row((ListView) page.findViewById(R.id.teammember_listview), "张三").performClick();
        page.findViewById(R.id.savebtn).performClick();
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.ok).performClick();

        backend.await("the managers", page::isFinishing);
        // The saved leaders must be exactly ["1001"].
        assertEquals("[\"1001\"]", backend.row("nodes", "id", "3001").optJSONArray("leaders").toString());
    }

    @Test
    public void aTeamHasAtMostFiveManagers() throws Exception {
        // A sixth user and team 3009 with seven members and 1004 as its admin, giving six rows
        // that can be tapped besides row 0.
        backend.put("users", "{\"uid\":\"1006\",\"mobile\":\"13800000006\",\"password\":\"123456\",\"nickname\":\"周八\",\"usercode\":\"100006\"}");
        backend.put("nodes", "{\"id\":\"3009\",\"type\":\"team\",\"name\":\"七人团\",\"parent_id\":\"0\","
                + "\"members\":[\"1004\",\"1000\",\"1001\",\"1002\",\"1003\",\"1005\",\"1006\"],\"admins\":[\"1004\"]}");
        ManageGroupActivity page = managers("3009");
        ListView list = (ListView) page.findViewById(R.id.teammember_listview);
        shadowOf(list).populateItems();
        // Taps rows 1 to 6, six candidates in all; row 0 is left untapped.
        for (int i = 1; i <= 6; i++)
            list.getChildAt(i).performClick();

        // The limit alert must be showing after the taps, and saving afterwards still goes
        // through.
        assertEquals("管理员人数达到上限！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        page.findViewById(R.id.savebtn).performClick();
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.ok).performClick();
        backend.await("the managers", page::isFinishing);
        // Only five leaders are saved, so the tap past the limit was not kept.
        assertEquals(5, backend.row("nodes", "id", "3009").optJSONArray("leaders").length());
    }
}
