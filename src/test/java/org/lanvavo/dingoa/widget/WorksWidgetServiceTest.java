/*
 * Checks how the widget's row factory turns the lists handed to TodayWorksProvider into rows, and
 * how TempService opens a row's detail. The test signs in uid 1001 and gives the provider three
 * to-do entries: an approval and two halves of one multi-person task, which also sit in the
 * multi-task map under id 9. It then drives the factory through onCreate and onDataSetChanged.
 * Each row's click fill-in intent is read out of RemoteViews by reflection, with the jump action
 * added, and passed to TempService. The started activity and its extras are then checked.
 */
package org.lanvavo.dingoa.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.ApproveDetailNewActivity;
import org.lanvavo.dingoa.activity.MultiworkListActivity2;
import org.lanvavo.dingoa.entity.User;
import org.lanvavo.dingoa.entity.WorkList;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The home-screen widget lists today's work from what the work tab handed over (a multi-person
 * task collapsed into one row), and tapping a row opens its detail through TempService.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class WorksWidgetServiceTest {

    /**
     * Builds a WorkList in which only id, category, content, multi-task id and doer vary. The
     * value passed after the poster's fields becomes 2 when a multi-task id is given and 1
     * otherwise.
     */
    private WorkList work(int id, String category, String content, int multi_task_id, String do_uid) {
        return new WorkList(id, "2001", "1002", "李四", "1", "", "", "", "", content, "", do_uid, "王五",
                "2024-05-01 09:00:00", "", 0, "", "0", "", "1", "0", multi_task_id > 0 ? 2 : 1, category,
                multi_task_id, 0, "", "", 0, "", "", "", "-1");
    }

    /** the fill-in intent of a row (the click response RemoteViews keeps for the row view) */
    private Intent fillIn(RemoteViews row) throws Exception {
        // RemoteViews does not expose a row's click intent. The helper looks through the private
        // mActions list for the action whose class is named SetOnClickResponse, then reads its
        // mResponse and that object's mFillIntent. It returns null when the row set no click
        // response.
        Field actions = RemoteViews.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        for (Object action : (List<?>) actions.get(row)) {
            if (action.getClass().getSimpleName().equals("SetOnClickResponse")) {
                Field response = action.getClass().getDeclaredField("mResponse");
                response.setAccessible(true);
                Object remoteResponse = response.get(action);
                Field intent = remoteResponse.getClass().getDeclaredField("mFillIntent");
                intent.setAccessible(true);
                return (Intent) intent.get(remoteResponse);
            }
        }
        return null;
    }

    @Test
    public void rowsOpenTheirDetailScreens() throws Exception {
        DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();
        // The signed-in user is uid 1001, the doer of entry 31 and of half 51 of the multi-person
        // task.
        app.setUser(new User(new JSONObject("{\"uid\":\"1001\",\"nickname\":\"张三\",\"token\":\"tk\"}")));
        ArrayList<WorkList> dolist = new ArrayList<WorkList>();
        dolist.add(work(31, "6", "请假三天", 0, "1001"));
        // Entries 51 and 52 share multi-task id 9 and content but have different doers (1001 and
        // 1003), so they stand for one task given to two people.
        WorkList a = work(51, "2", "交报表", 9, "1001");
        WorkList b = work(52, "2", "交报表", 9, "1003");
        dolist.add(a);
        dolist.add(b);
        SparseArray<ArrayList<WorkList>> multi = new SparseArray<ArrayList<WorkList>>();
        ArrayList<WorkList> group = new ArrayList<WorkList>();
        group.add(a);
        group.add(b);
        multi.put(9, group);
        TodayWorksProvider provider = TodayWorksProvider.get(app);
        provider.setDoworklist(dolist);
        provider.setCcworklist(new ArrayList<WorkList>());
        // Each list is set explicitly, including an empty cc list. The multi-task map's second
        // argument is null.
        provider.setMulti_works_map(multi, null);

        WorksWidgetService service = Robolectric.buildService(WorksWidgetService.class).create().get();
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(new Intent(app, WorksWidgetService.class));
        factory.onCreate();
        factory.onDataSetChanged();
        // Three to-do entries give two rows: the approval, and the two halves of task 9 collapsed
        // into one.
        assertEquals(2, factory.getCount());

        Intent approveRow = fillIn(factory.getViewAt(0));
        TempService temp = Robolectric.buildService(TempService.class).create().get();
        // The test adds the jump action extra to a copy of the fill-in intent and hands it to
        // TempService (startId 1, then 2 for the second row).
        temp.onStartCommand(new Intent(approveRow).putExtra("action", WorksAppWidgetProvider.ACTION_JUMP_LISTITEM), 0, 1);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ApproveDetailNewActivity.class.getName(), opened.getComponent().getClassName());
        // The category "6" entry opens the approval detail, with its work id 31 as approve_id.
        assertEquals(31, opened.getIntExtra("approve_id", 0));

        Intent taskRow = fillIn(factory.getViewAt(1));
        // The collapsed row is marked as multi-person work, so TempService opens the multi-task
        // list rather than a single task.
        assertTrue(taskRow.getBooleanExtra("bmultiwork", false));
        temp.onStartCommand(new Intent(taskRow).putExtra("action", WorksAppWidgetProvider.ACTION_JUMP_LISTITEM), 0, 2);
        opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MultiworkListActivity2.class.getName(), opened.getComponent().getClassName());
        // The map key 9 arrives as the string "9".
        assertEquals("9", opened.getStringExtra("multi_work_id"));
        // The collapsed row shows the content the two halves share.
        View row = factory.getViewAt(1).apply(app, new FrameLayout(app));
        assertEquals("交报表", ((TextView) row.findViewById(R.id.widget_item_content)).getText().toString());
    }
}
