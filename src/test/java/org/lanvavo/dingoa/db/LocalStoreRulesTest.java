/*
 * Checks several small per-account stores, each through its own client. Notes are looked up by
 * local time until an id is assigned. Frequent contacts are ranked by how often they are written
 * to, and recent contacts are kept once each with the latest first. Sign-ins and notices keep
 * their latest state, top items are filtered by category, and default receivers are kept per type
 * and group. Each store is checked against a second account to show its data stays apart.
 */
package org.lanvavo.dingoa.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brirobex.share.entity.Recent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.entity.DefaultChoosedUser;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.NoteInfo;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.entity.WorkTop;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The rules of the smaller local stores: notes, frequent and recent contacts, sign-ins, defaults. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocalStoreRulesTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Stores built on LitePal need it initialised with the application context before their
        // first use.
        LitePal.initialize(context);
    }

    /**
     * The local time sets the note's time and also its day: 1001 % 9 = 2 gives 2019-01-02, and
     * 1002 gives 2019-01-03. The id -1 stands for a note not yet numbered.
     */
    private static NoteInfo note(int id, long time, String status, String title) {
        return new NoteInfo(id, "7", 0, 0, "正文", "", "0", "张三", "2019-01-0" + (time % 9) + " 10:00:00", "", "0",
                0, "", "", time, status, "", "", "", title);
    }

    @Test
    public void aNoteIsFoundByItsLocalTimeUntilItHasAnIdAndOnlyInItsAccount() {
        NoteDBClient db = NoteDBClient.get(context, "7");
        // Both notes share id -1 and differ only in local time, which is how they are told apart
        // here.
        assertTrue(db.insert(note(-1, 1001L, "sending", "第一"), "7"));
        assertTrue(db.insert(note(-1, 1002L, "sending", "第二"), "7"));
        assertEquals("sending", db.get_status_bytime("7", 1001L));
        assertNull("another account's notes are apart", db.select_bytime("8", 1001L));

        // update_bytime finds the row whose local time is 1001 and gives it id 55;
        // local_create_time survives the update.
        assertTrue(db.update_bytime(note(55, 1001L, "", "第一改"), "7"));
        assertEquals("第一改", db.selectone(55, "7").getTitle());
        assertEquals(1001L, db.selectone(55, "7").local_create_time);
        // No row has local time 999, so update_bytime reports false.
        assertFalse("an unknown time changes nothing", db.update_bytime(note(-1, 999L, "", "x"), "7"));
        // Once the note has an id, update_byid reaches it, and its status changes to fail.
        assertTrue(db.update_byid(note(55, 1001L, "fail", "第一再改"), "7"));
        assertEquals("fail", db.get_status_bytime("7", 1001L));

        ArrayList<NoteInfo> sorted = db.select_sorttime("7");
        // The note dated 2019-01-03 comes before the one dated 2019-01-02.
        assertEquals("latest saved first", "第二", sorted.get(0).getTitle());
        assertEquals("8", sorted.get(0).category);
    }

    @Test
    public void frequentContactsCountMessagesAndRecentOnesMoveUp() {
        ChangUserDBClient chang = ChangUserDBClient.get(context, "7301");
        SimpleUser a = new SimpleUser("21", "u21", "甲", "jia", "130", "", "", 1);
        SimpleUser b = new SimpleUser("22", "u22", "乙", "yi", "131", "", "", 1);
        chang.insert(a, "7301");
        chang.insert(b, "7301");
        // The second insert of the same user raises its count rather than adding a row, so 22 (two
        // inserts) ranks above 21 (one).
        chang.insert(b, "7301");
        assertEquals("most written to first", "22", chang.select("7301", 0).get(0).getClient_id());
        // With 1 as the second argument, select gives one of the two stored rows.
        assertEquals(1, chang.select("7301", 1).size());
        assertEquals(0, chang.select("7302", 0).size());
        // Once 22 is removed, 21 is left at the top.
        chang.delete("22", "7301");
        assertEquals("21", chang.select("7301", 0).get(0).getClient_id());

        assertTrue(RecentDbClient.get(context, "7301").isEmpty("7301"));
        RecentDbClient.inserRecent(context, new Recent(a), "7301");
        // This group has id 21, the same as person a, and is counted separately because it is a
        // group.
        RecentDbClient.inserRecent(context, new Recent(new Group("21", "同号的群", "g21", "", "", 2)), "7301");
        RecentDbClient.inserRecent(context, new Recent(b), "7301");
        RecentDbClient.inserRecent(context, new Recent(a), "7301");
        List<Recent> recent = RecentDbClient.get(context, "7301").select("7301");
        // Four inserts leave three entries: a's repeat replaces its earlier entry and moves it to
        // the top.
        assertEquals("a person and a group with the same id are both kept, each once", 3, recent.size());
        assertEquals("21", recent.get(0).getId());
        // isBgroup false shows that the top entry is person a, not the group with the same id.
        assertFalse(recent.get(0).isBgroup());
        assertTrue(RecentDbClient.get(context, "7302").isEmpty("7302"));
    }

    @Test
    public void signInsTopItemsAndDefaultReceiversKeepTheirLatestState() {
        QiandaoLastDBClient qd = QiandaoLastDBClient.get(context, "7");
        assertTrue(qd.insert(5, "新签到：甲", "21"));
        // insert returns true only when the stored state changes.
        assertFalse("the same sign-in is no change", qd.insert(5, "新签到：甲", "21"));
        assertTrue(qd.insert(5, "新签到：乙", "22"));
        // A different name and uid for sign-in 5 replaces the stored one.
        assertEquals("22", qd.selectLastName(5).getUid());
        qd.delete(5);
        assertNull(qd.selectLastName(5));
        assertFalse(qd.has_notice("w1"));
        qd.insert_notice("w1");
        assertTrue(qd.has_notice("w1"));
        assertFalse("notices are per account", QiandaoLastDBClient.get(context, "8").has_notice("w1"));
        // A second client obtained for account 7 clears the notice that qd then no longer sees.
        QiandaoLastDBClient.get(context, "7").clear_notice();
        assertFalse(qd.has_notice("w1"));

        WorkTopDBClient top = WorkTopDBClient.get(context, "7");
        top.insert(new WorkTop(3, 8, 100L), "7");
        top.insert(new WorkTop(4, 8, 200L), "7");
        top.insert(new WorkTop(5, 2, 300L), "7");
        // Items are filtered by the category argument 8 and ordered latest first, so 4 (time 200)
        // comes before 3 (time 100), and 5 (category 2) is left out.
        assertEquals("latest lit first, of one category", 4, top.selectTopData("7", 8).get(0).id);
        assertEquals(2, top.selectTopData("7", 8).size());

        DefaultChoosedUserDBClient.insert(new DefaultChoosedUser("21", "甲", "10", "公司", "Report", "1", "7"));
        DefaultChoosedUserDBClient.insert(new DefaultChoosedUser("22", "乙", "10", "公司", "Report", "2", "7"));
        assertEquals("21", DefaultChoosedUserDBClient.select("7", "Report", "10", "1").get(0).getUserId());
        // Rows are matched by account, type, group and the sixth constructor value, so deleting
        // "1" leaves the row stored with "2".
        DefaultChoosedUserDBClient.delete("7", "Report", "10", "1");
        assertEquals(0, DefaultChoosedUserDBClient.select("7", "Report", "10", "1").size());
        assertEquals(1, DefaultChoosedUserDBClient.select("7", "Report", "10", "2").size());
    }
}
