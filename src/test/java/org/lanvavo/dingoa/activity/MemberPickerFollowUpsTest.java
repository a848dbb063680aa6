package org.lanvavo.dingoa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.testing.Backend;
import org.lanvavo.dingoa.testing.SignedIn;
import org.lanvavo.dingoa.testing.WorkSession;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The old member picker's hand-backs: an approver picked through the team picker reaches the
 * team picker's caller; the task follow-up opens the task form with the picked doers; the
 * organization follow-ups create a team of the picked members and invite them into a team.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class MemberPickerFollowUpsTest {

    @Rule
    public Backend backend = new Backend();

    private final DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        WorkSession.withOneTeamOfTwo(app);
    }

    private RecyclerView members(SelMemberFragmentActivity page, int count) {
        RecyclerView[] list = new RecyclerView[1];
        backend.await("the team's members", () -> {
            list[0] = (RecyclerView) page.getSupportFragmentManager().findFragmentByTag("GroupMemSelFragment")
                    .getView().findViewById(R.id.ddfriend_list);
            return list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == count;
        });
        return list[0];
    }

    @Test
    public void anApproverPickedThroughTheTeamPickerReachesItsCaller() throws Exception {
        Intent intent = new Intent(app, SelGroupActivity.class).putExtra("fromtype", "choosegroupmember")
                .putExtra("noDepartment", true);
        SelGroupActivity teams = Robolectric.buildActivity(SelGroupActivity.class, intent).setup().get();
        ListView list = (ListView) teams.findViewById(R.id.listview);
        backend.await("the teams", () -> list.getAdapter() != null);
        shadowOf(list).populateItems();
        list.getChildAt(list.getHeaderViewsCount()).performClick();

        ShadowActivity.IntentForResult pick = shadowOf(teams).getNextStartedActivityForResult();
        SelMemberFragmentActivity page = Robolectric.buildActivity(SelMemberFragmentActivity.class, pick.intent).setup().get();
        WorkSession.row(members(page, 2), 1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        shadowOf(teams).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(page).getResultIntent());

        assertEquals(Activity.RESULT_OK, shadowOf(teams).getResultCode());
        ArrayList<SimpleUser> approver = shadowOf(teams).getResultIntent().getParcelableArrayListExtra("add_users");
        assertEquals("1002", approver.get(0).getClient_id());
        assertEquals("201", ((Group) shadowOf(teams).getResultIntent().getParcelableExtra("groupinfo")).getGroup_id());
    }

    @Test
    public void theTaskFollowUpOpensTheTaskFormWithThePickedDoers() throws Exception {
        Intent intent = new Intent(app, SelMemberFragmentActivity.class).putExtra("list_type", 2)
                .putExtra("for_task", true).putExtra("contentstr", "整理需求");
        SelMemberFragmentActivity page = Robolectric.buildActivity(SelMemberFragmentActivity.class, intent).setup().get();
        page.findViewById(R.id.confirm_btn).performClick();
        assertEquals("请先选择人员!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());

        RecyclerView teams = (RecyclerView) page.findViewById(R.id.selmember_list);
        backend.await("the teams", () -> teams.getAdapter() != null);
        WorkSession.row(teams, 0).performClick();
        WorkSession.row(members(page, 2), 1).performClick();
        page.findViewById(R.id.confirm_btn).performClick();

        Intent form = shadowOf(page).getNextStartedActivity();
        assertEquals(SendTaskActivityNew.class.getName(), form.getComponent().getClassName());
        ArrayList<SimpleUser> doers = form.getParcelableArrayListExtra("exeuserList");
        assertEquals("1002", doers.get(0).getClient_id());
        assertEquals("整理需求", form.getStringExtra("contentstr"));
    }

    /** The picker opened with these users already picked and its follow-up's extras. */
    private SelMemberFragmentActivity picker(Intent followUp, String... uids) throws Exception {
        ArrayList<SimpleUser> picked = new ArrayList<SimpleUser>();
        for (String uid : uids)
            picked.add(new SimpleUser(backend.row("users", "uid", uid)));
        followUp.setClass(app, SelMemberFragmentActivity.class).putExtra("list_type", 2)
                .putParcelableArrayListExtra("userselList", picked);
        return Robolectric.buildActivity(SelMemberFragmentActivity.class, followUp).setup().get();
    }

    /** The picker opened with these users already picked and its follow-up's extras; confirmed. */
    private SelMemberFragmentActivity confirm(Intent followUp, String... uids) throws Exception {
        SelMemberFragmentActivity page = picker(followUp, uids);
        page.findViewById(R.id.confirm_btn).performClick();
        backend.await("the follow-up", page::isFinishing);
        return page;
    }

    @Test
    public void theOrganizationFollowUpsCreateATeamOfThePickedAndInviteThem() throws Exception {
        SignedIn.onLoginScreen(backend, "13800000001");
        CreatTeamNameActivity naming = Robolectric.buildActivity(CreatTeamNameActivity.class).setup().get();

        SelMemberFragmentActivity page = confirm(new Intent().putExtra("creat_team", true).putExtra("group_name", "读书会"),
                "1001", "1002", "1003");
        JSONObject team = backend.rows("nodes").get(backend.rows("nodes").size() - 1);
        assertEquals("读书会", team.getString("name"));
        assertEquals("[\"1001\",\"1002\",\"1003\"]", team.getJSONArray("members").toString());
        assertEquals(team.getString("id"), shadowOf(page).getNextStartedActivity().getStringExtra("groupidstr"));
        assertTrue(naming.isFinishing());

        confirm(new Intent().putExtra("net_invite_company", true).putExtra("group_id", "3001"), "1005");
        assertEquals("3001", backend.row("applications", "uid", "1005").optString("node_id"));
    }

    /** A pick taken off the strip is told to this app alone; a team the server refuses leaves no wait dialog. */
    @Test
    public void aRemovedPickStaysInTheAppAndARefusedTeamEndsTheWait() throws Exception {
        SignedIn.onLoginScreen(backend, "13800000001");
        SelMemberFragmentActivity page = picker(new Intent().putExtra("creat_team", true).putExtra("group_name", " "),
                "1001", "1002", "1003", "1005");
        WorkSession.row((RecyclerView) page.findViewById(R.id.id_recyclerview), 3).performClick();
        Intent removed = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.dingdingwork.selmember.delete", removed.getAction());
        assertEquals(app.getPackageName(), removed.getPackage());
        assertEquals(3, removed.getParcelableArrayListExtra("add_users").size());

        page.findViewById(R.id.confirm_btn).performClick();
        backend.await("the refusal", () -> "请输入名称".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
