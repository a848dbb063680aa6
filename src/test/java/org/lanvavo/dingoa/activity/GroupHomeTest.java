/*
 * Opens company and team screens with a Group from SignedIn.withNodesSynced, built for a phone, a
 * user id and a node id. That Group is passed as the groupinfo extra, usually with a role. Rows
 * put into the Backend's tables before that call decide what the home page shows. The settings
 * tests confirm a dialog and wait until the page is finishing. They then check the backend's nodes
 * table, the local GroupListDBClient row, and the type extra of the result intent.
 */
package org.lanvavo.dingoa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.testing.Backend;
import org.lanvavo.dingoa.testing.SignedIn;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A company's home page (with its customer count and certified badge), and the settings and info
 * pages it opens: dissolving a company, leaving a team, renaming a team.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class GroupHomeTest {

    @Rule
    public Backend backend = new Backend();

    private final DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();

    @Test
    public void companyHomeShowsTheCompanyItsDepartmentsUnreadNoticesCustomersAndBadge() throws Exception {
        // One announcement, one customer and an attestation, all for company 2001, are behind the
        // unread mark, the customer count of (1) and the badge.
        backend.put("announcements", "{\"id\":\"1\",\"workgroup_id\":\"2001\",\"title\":\"放假通知\"}");
        backend.put("customers", "{\"id\":\"1\",\"uid\":\"1001\",\"company_id\":\"2001\",\"name\":\"华北客户\"}");
        backend.put("attestations", "{\"business_id\":\"2001\"}");
        Group company = SignedIn.withNodesSynced(backend, "13800000001", "1001", "2001");
        Intent intent = new Intent(app, GroupHomePageActivity.class).putExtra("groupinfo", company);
        GroupHomePageActivity page = Robolectric.buildActivity(GroupHomePageActivity.class, intent).setup().get();

        // The unread mark and the department count both appear only after loading, so the test
        // waits for both before reading any text.
        backend.await("the unread notice and the departments", () -> page.findViewById(R.id.newgg).getVisibility() == View.VISIBLE
                && ((TextView) page.findViewById(R.id.department_num)).getText().length() > 0);
        assertEquals("示例科技有限公司", ((TextView) page.findViewById(R.id.username)).getText().toString());
        assertEquals("盯盯号: 12001", ((TextView) page.findViewById(R.id.userid)).getText().toString());
        // Two departments for company 2001; 2002 is one of them, as the dissolution test removes
        // it along with 2001.
        assertEquals("(2)", ((TextView) page.findViewById(R.id.department_num)).getText().toString());
        TextView name = (TextView) page.findViewById(R.id.username);
        // Index 2 of getCompoundDrawables is the drawable on the right of the name, which must
        // become non-null for the certified badge.
        backend.await("the certified badge", () -> name.getCompoundDrawables()[2] != null);
        backend.await("the customer count", () -> "(1)".equals(((TextView) page.findViewById(R.id.customer_num)).getText().toString()));
    }

    @Test
    public void companySettingsDissolveTheCompanyOfItsAdmin() throws Exception {
        Group company = SignedIn.withNodesSynced(backend, "13800000001", "1001", "2001");
        Intent intent = new Intent(app, CompanyHomePageSettingActivity.class).putExtra("groupinfo", company)
                .putExtra("groupid", "2001").putExtra("role", "admin");
        CompanyHomePageSettingActivity page = Robolectric.buildActivity(CompanyHomePageSettingActivity.class, intent).setup().get();
        page.findViewById(R.id.delview).performClick();
        // The confirm dialog is not in the activity's view tree, so its ok button is found through
        // the dialog's window.
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.ok).performClick();

        // Once the page is finishing, both node 2001 and department 2002 must be gone from the
        // backend, and so must the local group row for 2001 and user 1001.
        backend.await("the dissolution", page::isFinishing);
        assertNull(backend.row("nodes", "id", "2001"));
        assertNull(backend.row("nodes", "id", "2002"));
        assertNull(GroupListDBClient.get(app).select("2001", "1001"));
        // The result type remove_team reports the dissolution to the caller; leaving a team
        // reports quit_team instead.
        assertEquals("remove_team", shadowOf(page).getResultIntent().getStringExtra("type"));
    }

    @Test
    public void teamSettingsLeaveTheTeam() throws Exception {
        Group team = SignedIn.withNodesSynced(backend, "13800000001", "1001", "3001");
        Intent intent = new Intent(app, GroupHomePageSettingActivity.class).putExtra("groupinfo", team)
                .putExtra("groupid", "3001").putExtra("role", "employee");
        GroupHomePageSettingActivity page = Robolectric.buildActivity(GroupHomePageSettingActivity.class, intent).setup().get();
        page.findViewById(R.id.delview).performClick();
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.ok).performClick();

        backend.await("the leave", page::isFinishing);
        // Leaving removes 1001 from the team's members array but keeps node 3001, unlike a
        // dissolution.
        assertFalse(backend.row("nodes", "id", "3001").getJSONArray("members").toString().contains("1001"));
        assertNull(GroupListDBClient.get(app).select("3001", "1001"));
        assertEquals("quit_team", shadowOf(page).getResultIntent().getStringExtra("type"));
    }

    @Test
    public void teamInfoSavesANewName() throws Exception {
        // Signed in as 1004 and opened with role admin for team 3001.
        Group team = SignedIn.withNodesSynced(backend, "13800000004", "1004", "3001");
        Intent intent = new Intent(app, EditTeamNameActivity.class).putExtra("groupinfo", team).putExtra("role", "admin");
        EditTeamNameActivity page = Robolectric.buildActivity(EditTeamNameActivity.class, intent).setup().get();
        page.findViewById(R.id.namelay).performClick();
        // The name row starts EditNameActivity. Its answer is delivered by hand with a newname
        // extra, without running the editor.
        Intent edit = shadowOf(page).getNextStartedActivity();
        assertEquals(EditNameActivity.class.getName(), edit.getComponent().getClassName());
        shadowOf(page).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("newname", "周日羽毛球"));
        page.findViewById(R.id.nextstep).performClick();

        // The renamed local group row is the signal to wait for. After it, the backend node's name
        // must match and 1004's role in 3001 must still be admin.
        backend.await("the rename", () -> "周日羽毛球".equals(GroupListDBClient.get(app).select("3001", "1004").getNickname()));
        assertEquals("周日羽毛球", backend.row("nodes", "id", "3001").optString("name"));
        assertEquals("admin", AllUserDBClient.get(app, "1004").getRole("1004", "3001"));
    }
}
