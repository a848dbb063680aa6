package org.lanvavo.dingoa.fragment;

import static org.junit.Assert.assertEquals;
import static org.lanvavo.dingoa.testing.WorkSession.row;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.ApplicationListActivity;
import org.lanvavo.dingoa.activity.FirstPageActivity;
import org.lanvavo.dingoa.activity.SendTaskActivityNew;
import org.lanvavo.dingoa.activity.TaskInfoActivity;
import org.lanvavo.dingoa.activity.WorkStoreActivity;
import org.lanvavo.dingoa.attendance.AttendanceManagementActivity;
import org.lanvavo.dingoa.attendance.AttendanceTypeChooseActivity;
import org.lanvavo.dingoa.db.AppDbClient;
import org.lanvavo.dingoa.db.WorkDBClient;
import org.lanvavo.dingoa.ding_cloud_disk.activity.DingCloudDiskProtocolActivity;
import org.lanvavo.dingoa.entity.WorkList;
import org.lanvavo.dingoa.infostream.helper.OnItemMoveListener;
import org.lanvavo.dingoa.testing.Backend;
import org.lanvavo.dingoa.testing.WorkSession;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The work tab of a user signed in as 13800000002: its app grid opens the application list, where
 * the order is changed and apps are opened (attendance, the disk's work store); "添加" opens the
 * create-work menu; a task sent to the user is listed and opens its detail from both lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class WorkFragmentTest {

    @Rule
    public Backend backend = new Backend();

    private DingdingApplication app;
    private FirstPageActivity page;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        app = WorkSession.signIn(backend, "1002");
        AppDbClient.get(app, "1002").clear("1002");
        page = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
        page.findViewById(R.id.tab_work).performClick();
        list = (RecyclerView) page.findViewById(R.id.work_list);
    }

    private static String tile(View header, int id) {
        return ((TextView) header.findViewById(id)).getText().toString();
    }

    private ApplicationListActivity openAppList() {
        row(list, 0).findViewById(R.id.app_lay_3).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(ApplicationListActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ApplicationListActivity.class, intent).setup().get();
    }

    private static void tap(ApplicationListActivity apps, String name) {
        RecyclerView grid = (RecyclerView) apps.findViewById(R.id.recyclerview);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View item = row(grid, i);
            if (name.equals(((TextView) item.findViewById(R.id.name)).getText().toString()))
                item.findViewById(R.id.item_layout).performClick();
        }
    }

    @Test
    public void appOrderChangedInTheListIsKeptAndShownOnTheGrid() {
        assertEquals("记事", tile(row(list, 0), R.id.appname_1));
        ApplicationListActivity apps = openAppList();
        RecyclerView grid = (RecyclerView) apps.findViewById(R.id.recyclerview);
        assertEquals(11, grid.getAdapter().getItemCount());

        apps.findViewById(R.id.temp2).performClick();
        ((OnItemMoveListener) grid.getAdapter()).onItemMove(10, 0);
        apps.findViewById(R.id.temp2).performClick();
        apps.findViewById(R.id.button_title_left).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(apps).getResultCode());

        assertEquals("盯盘", AppDbClient.get(app, "1002").select("1002").get(0).getApp_name());
        shadowOf(page).receiveResult(apps.getIntent(), Activity.RESULT_OK, shadowOf(apps).getResultIntent());
        assertEquals("盯盘", tile(row(list, 0), R.id.appname_1));
    }

    @Test
    public void attendanceAppOpensTheTypeChoiceUntilTheTeamHasARule() {
        tap(openAppList(), "设置考勤");
        assertEquals(AttendanceTypeChooseActivity.class.getName(), next("the type choice").getComponent().getClassName());
        assertEquals("1002", backend.requests("settings/schedule/number").get(0).params.get("user_id"));

        backend.put("schedules", "{\"id\":\"1\",\"team_id\":\"2002\",\"name\":\"研发部考勤\"}");
        tap(openAppList(), "设置考勤");
        assertEquals(AttendanceManagementActivity.class.getName(), next("the management").getComponent().getClassName());
    }

    private Intent next(String what) {
        Intent[] next = new Intent[1];
        backend.await(what, () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void diskAppOpensTheWorkStoreOnceTheAgreementIsAccepted() {
        tap(openAppList(), "盯盘");
        Intent agreement = next("the agreement");
        assertEquals(DingCloudDiskProtocolActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(true, agreement.getBooleanExtra("goAll", false));

        backend.put("disk_consents", "{\"user_id\":\"1002\"}");
        backend.put("disk_files", "{\"disk_id\":\"1002\",\"disk_type\":\"0\",\"size\":1572864}");
        tap(openAppList(), "盯盘");
        Intent store = next("the work store");
        assertEquals(WorkStoreActivity.class.getName(), store.getComponent().getClassName());
        WorkStoreActivity page = Robolectric.buildActivity(WorkStoreActivity.class, store).setup().get();
        // the company disks' rows have views of the same ids: the personal disk's follow its icon
        View icon = page.findViewById(R.id.mineDiskImg);
        ViewGroup box = (ViewGroup) icon.getParent();
        TextView memory = (TextView) box.getChildAt(box.indexOfChild(icon) + 1).findViewById(R.id.memoryTv);
        backend.await("the disks", () -> memory.getText().length() > 0);
        assertEquals("1.50MB/2.00GB", memory.getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.companyDiskLv).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.teamDiskLv).getVisibility());
    }

    @Test
    public void addOpensTheCreateWorkMenu() {
        row(list, 0).findViewById(R.id.addview).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.newwork).performClick();
        Intent task = shadowOf(page).getNextStartedActivity();
        assertEquals(SendTaskActivityNew.class.getName(), task.getComponent().getClassName());
        assertEquals("1002", task.getStringExtra("sendtouserid"));

        menu.findViewById(R.id.newmore).performClick();
        assertEquals(ApplicationListActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    private Intent openRowWithContent(String content) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = row(list, i);
            TextView text = (TextView) item.findViewById(R.id.workcontent);
            if (text != null && content.equals(text.getText().toString())) {
                item.findViewById(R.id.work_lay).performClick();
                return shadowOf(page).getNextStartedActivity();
            }
        }
        return null;
    }

    @Test
    public void taskSentToTheUserIsListedTodayAndInAllAndOpensItsDetail() {
        backend.put("tasks", "{\"id\":\"81\",\"workgroup_id\":\"2001\",\"post_uid\":\"1001\",\"do_uid\":\"1002\","
                + "\"task_status\":\"2\",\"category\":\"2\",\"content\":\"周五前交季度报表\",\"create_time\":\"2024-05-06 09:00:00\"}");
        app.getTodayWork();
        // the open tab lists the task as it comes
        Intent[] detail = new Intent[1];
        backend.await("the task listed", () -> (detail[0] = openRowWithContent("周五前交季度报表")) != null);
        assertEquals(TaskInfoActivity.class.getName(), detail[0].getComponent().getClassName());
        assertEquals(81, detail[0].getIntExtra("work_id", 0));

        page.findViewById(R.id.work_all).performClick();
        assertEquals(81, openRowWithContent("周五前交季度报表").getIntExtra("work_id", 0));
    }

    /** A note among the followed items shows its own text in the today list. */
    @Test
    public void aFollowedNoteShowsItsText() throws Exception {
        WorkDBClient.get(app, "1002").insert(new WorkList(new JSONObject("{\"id\":\"91\",\"post_uid\":\"1001\","
                + "\"do_uid\":\"1001\",\"is_delete\":\"0\",\"category\":\"8\",\"content\":\"周会记录\",\"create_time\":\"2024-05-06 09:00:00\"}")), "1002");
        page.findViewById(R.id.tab_message).performClick();
        page.findViewById(R.id.tab_work).performClick();
        WorkSession.rowWith(list, "周会记录");
    }
}
