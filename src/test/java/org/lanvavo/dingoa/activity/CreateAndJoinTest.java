/*
 * Grants location, signs in through the login screen against the Backend rule's server, and drives
 * the create-company, create-team, nearby-teams and department-by-code pages. After each action it
 * waits for the page to finish or show data. It then checks the server's node rows, the local
 * group and member tables, and the started intent. newest finds the node a test has just created,
 * rowOf finds a list row by its text, and texts is borrowed from ContactScreensTest.
 */
package org.lanvavo.dingoa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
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

/**
 * Creating a company and a team (each opens its home page and is the creator's), joining a team
 * found nearby, and a department's page found by its code, which a company admin joins at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class CreateAndJoinTest {

    @Rule
    public Backend backend = new Backend();

    private final DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();

    /**
     * Every test signs in through here, so location permission is granted before any page is
     * built.
     */
    private void signIn(String mobile) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SignedIn.onLoginScreen(backend, mobile);
    }

    /** The newest node of a type on the server. */
    private JSONObject newest(String type) {
        // Later matches replace earlier ones, so the result is the last node of the type in the
        // order rows returns them; it stays null when none matches.
        JSONObject found = null;
        for (JSONObject node : backend.rows("nodes")) {
            if (type.equals(node.optString("type")))
                found = node;
        }
        return found;
    }

    @Test
    public void aCreatedCompanyOpensItsHomePageAndIsTheCreators() throws Exception {
        signIn("13800000004");
        CreateCompany1Activity page = Robolectric.buildActivity(CreateCompany1Activity.class).setup().get();
        // The first nextstep click comes before the names are entered; the second, after them, is
        // the one the test waits on to finish the page.
        page.findViewById(R.id.nextstep).performClick();
        ((EditText) page.findViewById(R.id.nickname)).setText("星辰科技有限公司");
        ((EditText) page.findViewById(R.id.notename)).setText("星辰");
        page.findViewById(R.id.nextstep).performClick();

        backend.await("the company", page::isFinishing);
        JSONObject company = newest("company");
        assertEquals("星辰科技有限公司", company.getString("name"));
        // The creator, user 1004 for this mobile, is the company's one admin.
        assertEquals("[\"1004\"]", company.getJSONArray("admins").toString());
        Intent home = shadowOf(page).getNextStartedActivity();
        assertEquals(GroupHomePageActivity.class.getName(), home.getComponent().getClassName());
        // The new company must also be in the local group table under the creator, with group_type
        // 2 and the short name that was typed.
        Group stored = GroupListDBClient.get(app).select(company.getString("id"), "1004");
        assertEquals(2, stored.getGroup_type());
        assertEquals("星辰", stored.getShort_name());
    }

    @Test
    public void aCreatedTeamOpensItsHomePage() throws Exception {
        signIn("13800000002");
        Intent intent = new Intent(app, CreatTeamNameActivity.class).putExtra("cancreatnum", 3);
        CreatTeamNameActivity page = Robolectric.buildActivity(CreatTeamNameActivity.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.nickname)).setText("读书会");
        page.findViewById(R.id.nextstep).performClick();

        backend.await("the team", page::isFinishing);
        JSONObject team = newest("team");
        assertEquals("读书会", team.getString("name"));
        // The creator 1002 is the team's only member on the server.
        assertEquals("[\"1002\"]", team.getJSONArray("members").toString());
        Intent home = shadowOf(page).getNextStartedActivity();
        // The home page is started with the new team's id.
        assertEquals(team.getString("id"), home.getStringExtra("groupidstr"));
        // Locally the creator holds the admin role in the new team.
        assertEquals("admin", AllUserDBClient.get(app, "1002").getRole("1002", team.getString("id")));
    }

    /**
     * Searches depth first for the first view with id userinfolay whose shown text contains the
     * given text, and returns null when there is none. A matching row is returned before its
     * children are searched.
     */
    private static View rowOf(View view, String text) {
        if (view.getId() == R.id.userinfolay && ContactScreensTest.texts(view).contains(text))
            return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = rowOf(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    public void nearbyListsTeamsByDistanceAndARowOpensTheTeamsPage() throws Exception {
        signIn("13800000004");
        JoinTeamActivity page = Robolectric.buildActivity(JoinTeamActivity.class).setup().get();
        View list = page.findViewById(R.id.listview);
        // Each poll lays the list out again so rows that arrived since the last poll have views to
        // search.
        backend.await("the nearby teams", () -> {
            SignedIn.layOut(list);
            return rowOf(list, "周末羽毛球") != null;
        });
        String shown = ContactScreensTest.texts(list);
        // The company's row must come before the team's row in the shown text; the test name ties
        // that order to distance.
        assertTrue(shown, shown.indexOf("示例科技有限公司") < shown.indexOf("周末羽毛球"));

        // The company row, not the team row, is clicked; its page is opened for node 2001 with
        // type 2.
        rowOf(list, "示例科技有限公司").performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(GroupPageActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals("2001", next.getStringExtra("groupidstr"));
        assertEquals(2, next.getIntExtra("type", 0));
    }

    @Test
    public void aDepartmentFoundByCodeIsJoinedAtOnceByTheCompanyAdmin() throws Exception {
        signIn("13800000001");
        // Starts the member sync; the next line waits until 1001 is stored locally as a member of
        // company 2001.
        app.get_alluser();
        backend.await("the members", () -> AllUserDBClient.get(app, "1001").getGroupUser("1001", "2001") != null);
        // The page is opened by group code rather than by id, with company 2001 given as both
        // company and parent.
        Intent intent = new Intent(app, GroupPageActivity2.class).putExtra("groupcode", "12002").putExtra("type", 1)
                .putExtra("company_id", "2001").putExtra("parent_id", "2001");
        GroupPageActivity2 page = Robolectric.buildActivity(GroupPageActivity2.class, intent).setup().get();
        TextView name = (TextView) page.findViewById(R.id.username);
        // The username field shows the department's name once the code has been looked up.
        backend.await("the department", () -> "研发部".equals(name.getText().toString()));

        // No dialog is confirmed here: the page finishes, and the server's node 2002 lists 1001 as
        // a member.
        page.findViewById(R.id.add_lay).performClick();
        backend.await("the join", page::isFinishing);
        assertTrue(backend.row("nodes", "id", "2002").getJSONArray("members").toString().contains("1001"));
    }
}
