/*
 * Drives the staff-location flow under Robolectric against the Backend rule, with the session
 * prepared by WorkSession.withOneTeamOfTwo. AppUtil.location starts the member picker, and the
 * test waits for the team list, opens the first team, picks the second of its two members and
 * confirms in the dialog. It then checks the location_groups table on the server and the
 * member-list screen that opens. tearDown removes group "1001" and its use records from the local
 * databases, so they do not carry over into another test.
 */
package org.lanvavo.dingoa.stuffLocation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.SelMemberFragmentActivity;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.stuffLocation.activity.LocationMemberListActivity;
import org.lanvavo.dingoa.testing.Backend;
import org.lanvavo.dingoa.testing.WorkSession;
import org.lanvavo.dingoa.util.AppUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Staff location: members chosen through a team and confirmed become a new location group on
 * the location service, whose member list opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class LocationGroupTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * The Robolectric application that the activities built below run in.
     */
    private final DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        WorkSession.withOneTeamOfTwo(app);
    }

    @After
    public void tearDown() {
        GroupListDBClient.get(app).delete("1001");
        AllUserDBClient.get(app, "1001").clearGroupUses("1001");
    }

    @Test
    public void chosenMembersBecomeALocationGroup() {
        // The picker is only recorded as started, not built, so the next statement builds it from
        // the started intent.
        AppUtil.location(app);
        SelMemberFragmentActivity page = Robolectric.buildActivity(SelMemberFragmentActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView teams = (RecyclerView) page.findViewById(R.id.selmember_list);
        // The teams come from the server on another thread, and await keeps draining the main
        // looper until the adapter is set.
        backend.await("the teams", () -> teams.getAdapter() != null);
        WorkSession.row(teams, 0).performClick();
        // Runs the fragment transaction the click queued, so GroupMemSelFragment exists before it
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView people = (RecyclerView) page.getSupportFragmentManager()
                .findFragmentByTag("GroupMemSelFragment").getView().findViewById(R.id.ddfriend_list);
        // Exactly two rows are awaited, matching the one team of two.
        backend.await("the members", () -> people.getAdapter() != null && people.getAdapter().getItemCount() == 2);
        WorkSession.row(people, 1).performClick();
        page.findViewById(R.id.confirm_btn).performClick();
        // Confirming opens a dialog, and its ok button is what goes on to create the group.
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.ok).performClick();

        // A one-element array lets the lambda hand back the intent it found, since captured locals
        // must be effectively final.
        Intent[] next = new Intent[1];
        backend.await("the group's members", () -> (next[0] = shadowOf(page).getNextStartedActivity()) != null);
        JSONObject group = backend.rows("location_groups").get(0);
        // Compares JSON text, so both order and format count: after the single pick the stored
        // group must read exactly ["1001","1002"].
        assertEquals("[\"1001\",\"1002\"]", group.optJSONArray("members").toString());
        assertEquals(LocationMemberListActivity.class.getName(), next[0].getComponent().getClassName());
        // Builds the started list screen from its intent, as the system would.
        LocationMemberListActivity list = Robolectric.buildActivity(LocationMemberListActivity.class, next[0]).setup().get();
        assertEquals("张三、李四（1人）", ((TextView) list.findViewById(R.id.text_title)).getText().toString());
    }
}
