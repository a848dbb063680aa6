/*
 * Puts signed-in user 1001, company node 300 and its department 301 straight into the local
 * contact tables. It then opens the company's department list and checks the row count and the
 * page each row starts. The two rows are clicked in order, and each started intent is read right
 * after its click, because getNextStartedActivity hands back started intents one at a time in
 * start order.
 */
package org.lanvavo.dingoa.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.entity.GUser;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.entity.User;
import org.lanvavo.dingoa.testing.WorkSession;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A company's department list: the members in no department come first as one row that opens
 * them, then each department, which opens the department's page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class CompanyDepartmentActivityTest {

    /**
     * The test application Robolectric sets up for this class; setUp stores the signed-in user on
     * it.
     */
    private final DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();
    /**
     * Kept so the test can pass the same company object as the page's groupinfo extra.
     */
    private Group company;

    @Before
    public void setUp() throws Exception {
        app.setUser(new User(new JSONObject("{\"uid\":\"1001\",\"nickname\":\"张三\"}")));
        company = new Group(new JSONObject("{\"group_name\":\"星辰科技\",\"id\":\"300\",\"group_type\":2,\"company_id\":\"300\",\"parent_id\":\"0\"}"));
        // the contact tables outlive a test; start from empty ones
        GroupListDBClient.get(app).delete("1001");
        // Membership rows stored under user 1001 are cleared too, so only the three inserted below
        // are counted.
        AllUserDBClient.get(app, "1001").clearGroupUses("1001");
        GroupListDBClient.get(app).insert(company, "1001");
        // parent_id 300 makes this node a child of the company inserted above.
        GroupListDBClient.get(app).insert(new Group(new JSONObject(
                "{\"group_name\":\"研发部\",\"id\":\"301\",\"group_type\":1,\"company_id\":\"300\",\"parent_id\":\"300\"}")), "1001");
        ArrayList<GUser> users = new ArrayList<GUser>();
        // User 1001 gets rows for both the company and department 301, while 1002 gets a row for
        // the company alone; the test expects 1002 to be the one ungrouped member.
        for (String row : new String[]{"{\"uid\":1001,\"nickname\":\"张三\",\"node_id\":300}",
                "{\"uid\":1002,\"nickname\":\"李四\",\"node_id\":300}",
                "{\"uid\":1001,\"nickname\":\"张三\",\"node_id\":301}"}) {
            users.add(new GUser(new JSONObject(row)));
        }
        // All three membership rows are stored under the signed-in uid 1001.
        AllUserDBClient.get(app, "1001").insert(users, "1001");
    }

    @Test
    public void listsUngroupedMembersThenDepartments() {
        Intent intent = new Intent(app, CompanyDepartmentActivity.class)
                .putExtra("companyid", "300").putExtra("groupinfo", company).putExtra("role", "admin");
        CompanyDepartmentActivity page = Robolectric.buildActivity(CompanyDepartmentActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) page.findViewById(R.id.list);
        // One row for the ungrouped members plus one for the single department.
        assertEquals(2, list.getAdapter().getItemCount());

        WorkSession.row(list, 0).performClick();
        Intent ungrouped = shadowOf(page).getNextStartedActivity();
        assertEquals(CompanyMembersUngroupedActivity.class.getName(), ungrouped.getComponent().getClassName());
        // The member list travels in the intent as parcelable SimpleUser objects.
        ArrayList<SimpleUser> members = ungrouped.getParcelableArrayListExtra("members");
        assertEquals(1, members.size());
        assertEquals("1002", members.get(0).getClient_id());

        WorkSession.row(list, 1).performClick();
        Intent department = shadowOf(page).getNextStartedActivity();
        assertEquals(CompanyDepartmentHomeActivity.class.getName(), department.getComponent().getClassName());
        assertEquals("301", ((Group) department.getParcelableExtra("groupinfo")).getGroup_id());
        // The default of -1 makes a missing type extra fail the check instead of reading as 0.
        assertEquals(0, department.getIntExtra("type", -1));
    }
}
