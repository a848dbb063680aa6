/*
 * Seeds four tasks, signs in as 1002 through WorkSession, and opens 1001's home page, whose tasks
 * button must start HomeWorkActivity. That activity is built from the started intent. Its request
 * must name 1001 as uid, and the workcontent texts of its RecyclerView rows are collected in
 * adapter order.
 */
package org.lanvavo.dingoa.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.testing.Backend;
import org.lanvavo.dingoa.testing.WorkSession;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * From a colleague's home page, the tasks the signed-in user and the colleague sent each other
 * (not those with others, not removed ones).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class HomeWorkActivityTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * The id is appended to a fixed year-and-month prefix as the day of create_time, so only
     * single-digit ids give a well-formed time.
     */
    private void task(String id, String post, String doer, String content, String deleted) {
        backend.put("tasks", "{\"id\":\"" + id + "\",\"post_uid\":\"" + post + "\",\"do_uid\":\"" + doer + "\",\"task_status\":\"1\","
                + "\"category\":\"2\",\"content\":\"" + content + "\",\"create_time\":\"2024-05-0" + id + " 09:00:00\",\"is_delete\":\"" + deleted + "\"}");
    }

    @Test
    public void homePageListsTheTasksBetweenTheTwo() throws Exception {
        // Tasks 1 and 2 go between 1001 and 1002, one in each direction. Task 3 involves 1003 and
        // task 4 has is_delete 1; neither of those two may be listed.
        task("1", "1001", "1002", "交季度报表", "0");
        task("2", "1002", "1001", "订会议室", "0");
        task("3", "1003", "1002", "改接口", "0");
        task("4", "1001", "1002", "已撤回的任务", "1");
        // The signed-in user is 1002, so 1001 is the colleague whose home page is opened.
        DingdingApplication app = WorkSession.signIn(backend, "1002");
        Intent intent = new Intent(app, HomePageActivity.class).putExtra("useridstr", "1001").putExtra("usernamestr", "张三");
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, intent).setup().get();
        home.findViewById(R.id.homepage_tasks).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeWorkActivity.class.getName(), next.getComponent().getClassName());

        HomeWorkActivity page = Robolectric.buildActivity(HomeWorkActivity.class, next).setup().get();
        RecyclerView list = (RecyclerView) page.findViewById(R.id.list);
        // A set adapter marks the task list as loaded.
        backend.await("the tasks", () -> list.getAdapter() != null);
        assertEquals("1001", backend.requests("system_service.php?action=get_interact_task_list").get(0).params.get("uid"));
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView content = (TextView) WorkSession.row(list, i).findViewById(R.id.workcontent);
            // Rows without a workcontent view are skipped, so only task rows add texts.
            if (content != null)
                shown.add(content.getText().toString());
        }
        // the task the user sent shows whom it went to first
        assertEquals(Arrays.asList("安排给张三", "交季度报表"), shown);
    }
}
