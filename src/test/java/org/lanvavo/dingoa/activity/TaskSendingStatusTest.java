/*
 * Checks the send-state bar of the task detail screen for a task that exists only in the local
 * sending table. The test stores a task marked "fail" under a local creation time, opens the
 * detail by that time instead of a server id, then sends the local send-success broadcast with the
 * same task object and drives the main looper to see the bar change its text and then hide.
 */
package org.lanvavo.dingoa.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.WorkDBClient;
import org.lanvavo.dingoa.entity.User;
import org.lanvavo.dingoa.entity.WorkList;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A task still in the sending table shows its sending state until the send-success broadcast. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class TaskSendingStatusTest {

    @Test
    public void failedTaskShowsFailureThenSuccessWhenTheSendArrives() throws Exception {
        DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();
        app.setUser(new User(new JSONObject("{\"uid\":\"1001\",\"nickname\":\"张三\",\"token\":\"tk\"}")));
        // Key that ties the sending row to the screen; the same value goes into the work_creattime
        // extra.
        long created = 1700000000123L;
        WorkList work = new WorkList(new JSONObject("{\"category\":\"2\",\"content\":\"交季度报表\","
                + "\"post_uid\":\"1001\",\"do_uid\":\"1002\",\"do_nickname\":\"李四\",\"create_time\":\"2024-01-05 10:30:00\"}"));
        work.local_create_time = created;
        // Stored send state; the bar is expected to read "发送失败" for it.
        work.sendsuccess = "fail";
        ArrayList<WorkList> works = new ArrayList<WorkList>();
        works.add(work);
        WorkDBClient.get(app, "1001").insert_sending(works, "1001");

        Intent intent = new Intent(app, TaskInfoActivity.class);
        intent.putExtra("work_creattime", created);
        intent.putExtra("do_uid", "1002");
        intent.putExtra("do_nickname", "李四");
        TaskInfoActivity activity = Robolectric.buildActivity(TaskInfoActivity.class, intent).setup().get();
        View bar = activity.findViewById(R.id.sendstatuslay);
        TextView text = (TextView) activity.findViewById(R.id.sendstatustxt);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("发送失败", text.getText().toString());

        // The server id is filled in only after insertion, as a finished send would; the broadcast
        // passes this same object in changedworks.
        work.id = 77;
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("org.lanvavo.dingoa.work.send.sucess")
                .putParcelableArrayListExtra("changedworks", works));
        // Broadcast delivery and the text change run on the main looper, so it is idled before
        // checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("发送成功", text.getText().toString());
        // The bar hides only after a delay: advancing the looper by two seconds runs the pending
        // hide.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(View.GONE, bar.getVisibility());
    }
}
