/*
 * Drives the task detail screen against a seeded backend task 81, posted by user 1001 for user
 * 1002, once from each side. Each test signs a user in through WorkSession, opens the screen with
 * open(), clicks its buttons and confirms dialogs with confirm(), then checks both the screen and
 * the backend rows the actions changed. setUp reseeds the same row before every test, so status()
 * starts from the seeded "2" in each test. open() can be called again mid-test to see how a fresh
 * screen renders the changed row.
 */
package org.lanvavo.dingoa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.testing.Backend;
import org.lanvavo.dingoa.testing.WorkSession;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The detail of a task 张三 (1001) sent to 李四 (1002), opened as the work list opens it: the doer
 * accepts and finishes it, and the next detail shows it waiting for the poster's check; the poster
 * reminds the doer and removes the task, after which the doer's detail closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class TaskInfoActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Before
    public void setUp() {
        // Seeds the single tasks row before each test; post_uid 1001 and do_uid 1002 are why the
        // two signed-in sides below are offered different buttons.
        backend.put("tasks", "{\"id\":\"81\",\"workgroup_id\":\"2001\",\"post_uid\":\"1001\",\"do_uid\":\"1002\","
                + "\"task_status\":\"2\",\"category\":\"2\",\"content\":\"周五前交季度报表\",\"create_time\":\"2024-05-06 09:00:00\"}");
    }

    private TaskInfoActivity open() {
        // The screen is looked up by the int work_id 81, with from_today set as the list sets it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskInfoActivity.class).putExtra("work_id", 81)
                .putExtra("from_today", true);
        TaskInfoActivity page = Robolectric.buildActivity(TaskInfoActivity.class, intent).setup().get();
        // The condition also accepts a finishing activity, so open() returns for a screen that
        // closes itself because its task is gone, as the second test expects.
        backend.await("the task", () -> page.findViewById(R.id.contenttext) != null || page.isFinishing());
        return page;
    }

    private String status() {
        // Reads task_status of row 81 as the backend holds it now, not as the screen shows it.
        return backend.row("tasks", "id", "81").optString("task_status");
    }

    private static void confirm() {
        // Clicks ok on the most recent dialog, so it must run right after the click that shows the
        // confirmation, or an older dialog would be confirmed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.getWindow().findViewById(R.id.ok).performClick();
    }

    /** Whether the latest dialog is the page's note of a done action (the answer reached the page). */
    private static boolean shows(String note) {
        // Returns false rather than failing when the latest dialog has no TextView titled title,
        // so it can be polled while an earlier dialog is still the latest.
        View title = ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.title);
        return title instanceof TextView && note.equals(((TextView) title).getText().toString());
    }

    @Test
    public void doerAcceptsAndFinishesAndTheNextDetailWaitsForTheCheck() throws Exception {
        WorkSession.signIn(backend, "1002");
        TaskInfoActivity page = open();
        assertEquals("周五前交季度报表", ((TextView) page.findViewById(R.id.contenttext)).getText().toString());
        TextView accept = (TextView) page.findViewById(R.id.bittom_btn_2);
        assertEquals("接受任务", accept.getText().toString());

        accept.performClick();
        // Accepting relabels the same button, so a changed label is the sign that the answer
        // arrived; the row status is then expected to read "1".
        backend.await("accepted", () -> !"接受任务".equals(accept.getText().toString()));
        assertEquals(View.VISIBLE, page.findViewById(R.id.button_finish).getVisibility());
        assertEquals("1", status());

        page.findViewById(R.id.button_finish).performClick();
        confirm();
        // Handing in is confirmed through a dialog; once the finish button is gone the row status
        // is expected to be "8".
        backend.await("handed in", () -> page.findViewById(R.id.button_finish).getVisibility() == View.GONE);
        assertEquals("8", status());

        // A second screen for the same task, after hand-in, shows no finish button and an empty
        // label on the second bottom button.
        TaskInfoActivity next = open();
        assertEquals(View.GONE, next.findViewById(R.id.button_finish).getVisibility());
        assertEquals("", ((TextView) next.findViewById(R.id.bittom_btn_2)).getText().toString());
    }

    @Test
    public void posterRemindsThenRemovesAndTheDoersDetailCloses() throws Exception {
        WorkSession.signIn(backend, "1001");
        TaskInfoActivity page = open();
        TextView remind = (TextView) page.findViewById(R.id.bittom_btn_1);
        assertEquals("提醒接受任务", remind.getText().toString());
        // The poster's first bottom button sends a reminder after confirmation; exactly one
        // task_warnings row, addressed to uid 1002, is expected.
        remind.performClick();
        confirm();
        backend.await("the reminder", () -> shows("提醒发送成功"));
        assertEquals(1, backend.rows("task_warnings").size());
        assertEquals("1002", backend.rows("task_warnings").get(0).getString("uid"));

        // Removal goes through the title bar's popup: option1_2 of the latest popup window, then a
        // confirm dialog; the row is kept with is_delete set to "1".
        page.findViewById(R.id.button_title_right).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.option1_2).performClick();
        confirm();
        backend.await("removed", () -> shows("删除成功!"));
        assertEquals("1", backend.row("tasks", "id", "81").optString("is_delete"));

        // The receiver is registered before open(), since the deleted broadcast is sent while the
        // doer's screen opens and closes.
        WorkSession.signIn(backend, "1002");
        List<Intent> deleted = new ArrayList<Intent>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                deleted.add(intent);
            }
        }, new IntentFilter("org.lanvavo.dingoa.work.deleted"));
        TaskInfoActivity doer = open();
        assertTrue(doer.isFinishing());
        // The broadcast carries the task id as the string extra workid, though the screen was
        // opened with an int.
        assertEquals("81", deleted.get(0).getStringExtra("workid"));
    }
}
