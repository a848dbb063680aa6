/*
 * Covers the send screens for a task, a task summary, a team notice and a vote, with user 1001
 * signed in by setUp and no server behind them. Each test fills EditTexts with type(), clicks the
 * title bar's right button, then reads back what the send left in the local stores: WorkDBClient's
 * sending table, the LitePal tables of NewWorkParam and WorkSendingInfo, GongGaoDBClient or
 * VoteDBClient. Where the send opens a follow-up screen, its Intent is checked or built into that
 * screen.
 */
package org.lanvavo.dingoa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.GongGaoDBClient;
import org.lanvavo.dingoa.db.VoteDBClient;
import org.lanvavo.dingoa.db.WorkDBClient;
import org.lanvavo.dingoa.entity.GongGao;
import org.lanvavo.dingoa.entity.NewWorkParam;
import org.lanvavo.dingoa.entity.User;
import org.lanvavo.dingoa.entity.WorkList;
import org.lanvavo.dingoa.entity.WorkSendingInfo;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Sending work that no endpoint takes: a task, a task summary, a team notice and a vote are kept
 * in the app's local stores and open (or reach) the screens that show them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class WorkSendScreensTest {

    private DingdingApplication app;

    @Before
    public void setUp() throws Exception {
        app = (DingdingApplication) RuntimeEnvironment.getApplication();
        app.setUser(new User(new JSONObject("{\"uid\":\"1001\",\"nickname\":\"张三\",\"token\":\"tk\"}")));
    }

    /**
     * Sets the text directly, without key events; the send paths read only the field's content.
     */
    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void taskToOnePersonIsKeptAsSendingAndOpensItsDetail() {
        Intent intent = new Intent(app, SendTaskActivityNew.class);
        // The extras preset a single doer, so the screen shows that person as executor without a
        // picker.
        intent.putExtra("entry", "10");
        intent.putExtra("sendtota", true);
        intent.putExtra("sendtouserid", "1002");
        intent.putExtra("sendtousername", "李四");
        intent.putExtra("sendtouseravatar", "");
        SendTaskActivityNew activity = Robolectric.buildActivity(SendTaskActivityNew.class, intent).setup().get();
        assertEquals("执行人：李四", ((TextView) activity.findViewById(R.id.row_1)).getText().toString());

        activity.findViewById(R.id.txt_title_right).performClick();
        // Empty content stops the send with a toast and starts nothing.
        assertEquals("请输入任务内容", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        type(activity, R.id.edit_content, "周五前交季度报表");
        activity.findViewById(R.id.txt_title_right).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.lanvavo.dingoa.activity.TaskInfoActivity", next.getComponent().getClassName());
        // The detail is opened by the local creation time, which is also the key of the sending
        // row and of both LitePal records.
        long created = next.getLongExtra("work_creattime", 0);
        WorkList sending = WorkDBClient.get(app, "1001").select_sending(created, "1001");
        assertEquals("周五前交季度报表", sending.content);
        assertEquals("1002", sending.do_uid);
        assertEquals("2", sending.category);
        // A fresh send is stored as "sending" with category "2"; NewWorkParam keeps the category
        // as the int 2.
        assertEquals("sending", sending.sendsuccess);
        assertNotNull(LitePal.where("local_create_time = ?", String.valueOf(created)).findFirst(WorkSendingInfo.class));
        NewWorkParam param = LitePal.where("local_create_time = ?", String.valueOf(created)).findFirst(NewWorkParam.class);
        assertEquals(2, param.getCategory());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void taskSummaryIsQueuedAndAnswersOk() {
        Intent intent = new Intent(app, TaskInfoSummaryActivity.class);
        intent.putExtra("work_id", "88");
        // work_id "88" becomes the queued NewWorkParam's workgroup_id, which is how the record is
        // found below.
        intent.putExtra("type", 100);
        intent.putExtra("targetname", "王五");
        TaskInfoSummaryActivity activity = Robolectric.buildActivity(TaskInfoSummaryActivity.class, intent).setup().get();
        type(activity, R.id.edit_content, "已完成一半");
        activity.findViewById(R.id.txt_title_right).performClick();

        // The summary screen answers RESULT_OK at once, with the summary queued under the title
        // "小结".
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        NewWorkParam param = LitePal.where("workgroup_id = ?", "88").findFirst(NewWorkParam.class);
        assertEquals("小结", param.getTitle());
        assertEquals("已完成一半", param.getContent());
    }

    @Test
    public void noticeIsStoredAndAnnouncedToTheTeamPage() {
        final List<Intent> heard = new ArrayList<Intent>();
        // Registered before the send so the notice broadcast is caught.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter("org.lanvavo.dingoa.gonggao.send"));
        Intent intent = new Intent(app, SendGonggaoActivity.class);
        intent.putExtra("workgroup_id", "2001");
        intent.putExtra("groupname", "示例团队");
        SendGonggaoActivity activity = Robolectric.buildActivity(SendGonggaoActivity.class, intent).setup().get();
        type(activity, R.id.edit_title, "放假通知");
        type(activity, R.id.edit_content, "周一放假");
        activity.findViewById(R.id.txt_title_right).performClick();

        // Counts matching rows instead of taking the first, so a duplicate store would show as 2.
        int stored = 0;
        for (GongGao gg : GongGaoDBClient.get(app, "1001").selectbygroup("1001", "2001")) {
            if ("放假通知".equals(gg.gettitle()) && "周一放假".equals(gg.getcontent())) {
                stored++;
            }
        }
        assertEquals(1, stored);
        // The team-page broadcast is delivered on the main looper, so it is idled first; the
        // notice travels as the Parcelable extra gonggao.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.size());
        assertEquals("2001", ((GongGao) heard.get(0).getParcelableExtra("gonggao")).getworkgroup_id());
    }

    @Test
    public void voteIsStoredAndCanBeCastOnce() {
        Intent intent = new Intent(app, SendTouPiaoActivity.class);
        intent.putExtra("workgroup_id", "2001");
        SendTouPiaoActivity send = Robolectric.buildActivity(SendTouPiaoActivity.class, intent).setup().get();
        type(send, R.id.edit_title, "团建去哪");
        type(send, R.id.edit_content, "爬山");
        send.findViewById(R.id.txt_title_right).performClick();
        // One line of content is refused: a vote needs at least two choices.
        assertEquals("至少两个选项", ShadowToast.getTextOfLatestToast());

        // Blank lines are dropped when the content is split into choices, so this text yields two,
        // as the adapter count confirms.
        type(send, R.id.edit_content, "爬山\n\n露营\n");
        send.findViewById(R.id.txt_title_right).performClick();
        Intent detail = shadowOf(send).getNextStartedActivity();

        TouPiaoActivity vote = Robolectric.buildActivity(TouPiaoActivity.class, detail).setup().get();
        assertEquals("团建去哪", ((TextView) vote.findViewById(R.id.detail_title)).getText().toString());
        ListView choices = (ListView) vote.findViewById(R.id.listview);
        assertEquals(2, choices.getAdapter().getCount());
        choices.measure(0, 0);
        choices.layout(0, 0, 480, 800);
        // Picks the second choice, then submits; the vote_id extra is a string parsed to the int
        // id the vote store uses.
        choices.getChildAt(1).findViewById(R.id.chioce).performClick();
        vote.findViewById(R.id.detail_button).performClick();
        int id = Integer.parseInt(detail.getStringExtra("vote_id"));
        // After the vote is cast, its status for user 1001 reads "1".
        assertEquals("1", VoteDBClient.get(app, "1001").selectone(id, "1001").getVote_status());
    }
}
