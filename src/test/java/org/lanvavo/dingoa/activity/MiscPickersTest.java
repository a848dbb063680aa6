/*
 * Robolectric tests that open each picker activity with the extras its callers pass, tap a row or
 * confirm, and then read the result code and result intent off the activity's shadow. Before every
 * test, setUp seeds one team of two through WorkSession; the assertions rely on that team being id
 * "201" at row 0 and holding member "1002". The RecyclerView pickers are not tapped until await
 * has seen an adapter, and await keeps running the main looper while it waits. The ListView
 * pickers get their rows laid out with populateItems before any click or count.
 */
package org.lanvavo.dingoa.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.testing.WorkSession;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The pickers other screens open for a result, on the signed-in user's local contact tables:
 * choosing one team or person (forward, share), choosing members through a team (new team, invite),
 * mentioning a team member in a chat, choosing lists to merge and setting a friend's remark name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class MiscPickersTest {

    private final DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        WorkSession.withOneTeamOfTwo(app);
    }

    /**
     * Polls up to 500 times, and each pass runs the queued main-thread work and then sleeps 10 ms,
     * so it gives up after about five seconds plus that work. The condition is checked once more
     * after the loop, so the assertTrue fails the test if the condition never became true.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            // Without this, work posted to the main thread would never run while the test thread
            // waits, and the condition could not change.
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives background threads time to finish the loading that the condition
            // waits on.
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void selOneReturnsTheChosenTeamWithTheMessageToForward() throws Exception {
        TextMessage forward = TextMessage.obtain("明天开会");
        // The message goes in under "forward_msg" and is expected back unchanged under
        // "messageItem".
        Intent intent = new Intent(app, SelOneActivity.class).putExtra("forward_msg", forward);
        SelOneActivity page = Robolectric.buildActivity(SelOneActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) page.findViewById(R.id.selone_list);
        // row(list, 0) needs the adapter, so the tap waits for it instead of assuming it exists
        // right after setup.
        await(() -> list.getAdapter() != null);

        WorkSession.row(list, 0).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        Intent data = shadowOf(page).getResultIntent();
        assertEquals("201", ((Group) data.getParcelableExtra("selgroup")).getGroup_id());
        // Tapping a team row returns only the team; the person extra must stay empty.
        assertNull(data.getParcelableExtra("seluser"));
        assertEquals("明天开会", ((TextMessage) data.getParcelableExtra("messageItem")).getContent());
    }

    @Test
    public void selMemberPicksAMemberThroughTheTeam() throws Exception {
        // With list_type 2 the page starts on a list of teams, and tapping one swaps in the
        // fragment tagged "GroupMemSelFragment" that lists its members.
        Intent intent = new Intent(app, SelMemberFragmentActivity.class).putExtra("list_type", 2);
        SelMemberFragmentActivity page = Robolectric.buildActivity(SelMemberFragmentActivity.class, intent).setup().get();
        RecyclerView teams = (RecyclerView) page.findViewById(R.id.selmember_list);
        await(() -> teams.getAdapter() != null);

        WorkSession.row(teams, 0).performClick();
        // Runs the pending fragment transaction so that findFragmentByTag can find the member
        // fragment.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView members = (RecyclerView) page.getSupportFragmentManager()
                .findFragmentByTag("GroupMemSelFragment").getView().findViewById(R.id.ddfriend_list);
        // Waits until both members of the seeded team are listed; before that, row 1 may not
        // exist.
        await(() -> members.getAdapter() != null && members.getAdapter().getItemCount() == 2);
        // Row 1 is member "1002"; the tap only marks the member, and the confirm button returns
        // the marked list under "add_users".
        WorkSession.row(members, 1).performClick();
        ((Button) page.findViewById(R.id.confirm_btn)).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        ArrayList<SimpleUser> picked = shadowOf(page).getResultIntent().getParcelableArrayListExtra("add_users");
        assertEquals(1, picked.size());
        assertEquals("1002", picked.get(0).getClient_id());
    }

    @Test
    public void mentionListsTheOtherMembersAndReturnsTheOneTapped() {
        Intent intent = new Intent(app, GroupMemberSelActivity.class).putExtra("groupid", "201");
        GroupMemberSelActivity page = Robolectric.buildActivity(GroupMemberSelActivity.class, intent).setup().get();
        ListView list = (ListView) page.findViewById(R.id.groupmembersel_list);
        // Creates the row views, so that getCount and the item click see the adapter's rows.
        shadowOf(list).populateItems();

        // The team has two members but only one row is listed, and tapping that row returns "1002"
        // under "seluser".
        assertEquals(1, list.getCount());
        shadowOf(list).performItemClick(0);

        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("1002", ((SimpleUser) shadowOf(page).getResultIntent().getParcelableExtra("seluser")).getClient_id());
    }

    @Test
    public void mergeReturnsTheCheckedRowsInOrder() {
        Intent intent = new Intent(app, MergeSelActivity.class).putExtra("titles", new String[]{"工作", "家人", "同学"});
        MergeSelActivity page = Robolectric.buildActivity(MergeSelActivity.class, intent).setup().get();
        ListView list = (ListView) page.findViewById(R.id.listview);
        shadowOf(list).populateItems();

        // Rows are tapped in the order 2 then 0, yet the result below is {0, 2}, so "selindex"
        // follows row order and not tap order.
        list.getChildAt(2).performClick();
        list.getChildAt(0).performClick();
        page.findViewById(R.id.finishbtn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertArrayEquals(new int[]{0, 2}, shadowOf(page).getResultIntent().getIntArrayExtra("selindex"));
    }

    @Test
    public void remarkNameIsReturnedAndCached() {
        // "notename" fills the edit box with the current remark, and "to_uid" names the friend it
        // belongs to.
        Intent intent = new Intent(app, EditNoteNameActivity.class).putExtra("to_uid", "1002").putExtra("notename", "老李");
        EditNoteNameActivity page = Robolectric.buildActivity(EditNoteNameActivity.class, intent).setup().get();
        EditText name = (EditText) page.findViewById(R.id.notename_edit);
        assertEquals("老李", name.getText().toString());

        name.setText("李工");
        // The title bar's right button saves the name and finishes with RESULT_OK.
        page.findViewById(R.id.button_title_right).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("李工", shadowOf(page).getResultIntent().getStringExtra("note_nickname"));
        // Besides the result extra, the application now returns the new name for uid "1002".
        assertEquals("李工", app.getnote_name("1002"));
    }
}
