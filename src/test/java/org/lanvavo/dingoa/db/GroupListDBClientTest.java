/*
 * Checks GroupListDBClient in one pass over a single store. It inserts a company, its departments
 * and a team for account 1 and another company for account 2. It then reads them back per account,
 * reorders departments, edits a group and finally deletes. Each step relies on the rows left by
 * the steps before it.
 */
package org.lanvavo.dingoa.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.entity.Group;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/** The local group list: per-account tables of teams, companies and their departments. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GroupListDBClientTest {

    /**
     * Fills only the fields these checks read. Type 2 is used for companies, 1 for departments and
     * 0 for teams. The sort number orders siblings.
     */
    private static Group group(String id, String name, int type, String parent, String company, int sort) {
        return new Group(id, name, "c" + id, "", "", "", "", "", "", type, "", parent, "", "", sort, "", company, null);
    }

    @Test
    public void groupsAreKeptPerAccountWithCompaniesAndTheirDepartments() {
        Context context = RuntimeEnvironment.getApplication();
        GroupListDBClient db = GroupListDBClient.get(context);
        assertTrue("a new account has no group", db.isEmpty("1"));

        Group company = group("10", "公司", 2, "0", "10", 0);
        company.setAdmin_flag(2);
        db.insert(company, "1");
        db.insert(group("11", "销售部", 1, "10", "10", 2), "1");
        db.insert(group("12", "研发部", 1, "10", "10", 1), "1");
        db.insert(group("13", "前端组", 1, "12", "10", 0), "1");
        db.insert(group("20", "读书会", 0, "0", null, 0), "1");
        db.insert(group("30", "别人的公司", 2, "0", "30", 0), "2");

        // Account 1 holds five groups: the company, three departments and the team.
        assertEquals(5, db.select("1").size());
        assertEquals("公司", db.select("10", "1").getNickname());
        assertEquals("stored flags come back", 2, db.select("10", "1").getAdmin_flag());
        assertNull("another account's group is apart", db.select("30", "1"));
        assertEquals("30", db.getCompany("2").getGroup_id());
        assertEquals(1, db.getAllCompany("1").size());
        assertFalse(db.isEmpty("2"));

        // Children come in ascending sort order, so 12 (sort 1) comes before 11 (sort 2); the
        // nested 13 is not a direct child.
        assertEquals("direct children by sort number", Arrays.asList("12", "11"),
                ids(db.selectDirectChildGroup("1", "10")));
        // All three departments count, including 13, whose parent is department 12.
        assertEquals(3, db.selectDepartments("10", "1").size());
        // Counting from department 13 still gives its company's three departments.
        assertEquals("counted from a department too", 3, db.get_departmentnum("13", "1"));

        ArrayList<Group> order = db.selectDirectChildGroup("1", "10");
        java.util.Collections.reverse(order);
        // setSortNum renumbers the groups by list position, so the reversed list puts 11 before
        // 12.
        db.setSortNum("1", order);
        assertEquals(Arrays.asList("11", "12"), ids(db.selectDirectChildGroup("1", "10")));

        Group edited = db.select("20", "1");
        edited.setNickname("读书会2");
        assertTrue(db.update_change(edited, "1"));
        assertEquals("读书会2", db.select("20", "1").getNickname());
        // update returns false for a group that has no stored row.
        assertFalse("a group not stored is not added by an update", db.update(group("99", "x", 0, "0", null, 0), "1"));

        db.delete(company, "1");
        assertNull(db.select("10", "1"));
        // After the company is deleted, only team 20 remains for account 1.
        assertEquals("a dissolved company takes its departments along", 0, db.selectDepartments("10", "1").size());
        assertEquals(1, db.select("1").size());
        // Deleting by account empties account 1 and leaves account 2's company.
        db.delete("1");
        assertTrue(db.isEmpty("1"));
        assertFalse(db.isEmpty("2"));
    }

    /**
     * Gives the ids in list order so lists can be compared with assertEquals.
     */
    private static java.util.List<String> ids(ArrayList<Group> groups) {
        ArrayList<String> ids = new ArrayList<String>();
        for (Group g : groups) {
            ids.add(g.getGroup_id());
        }
        return ids;
    }
}
