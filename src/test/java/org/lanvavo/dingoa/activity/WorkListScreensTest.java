/*
 * Tests two list screens fed from the local stores rather than the server. setUp signs in user
 * 1001; each test writes rows straight into ApproveDBClient or GongGaoDBClient, builds the list
 * activity, lays its RecyclerView out by hand so rows exist as children, and clicks the first row.
 * The started Intent is then built into the detail activity, whose loaded URL, stored read flag
 * and broadcasts are checked.
 */
package org.lanvavo.dingoa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.ApproveDBClient;
import org.lanvavo.dingoa.db.GongGaoDBClient;
import org.lanvavo.dingoa.entity.Approve;
import org.lanvavo.dingoa.entity.GongGao;
import org.lanvavo.dingoa.entity.User;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The work store's approval list opens an approval's H5 detail page by its id, and a team notice
 * opened from the list is marked read for the chat banner and the team page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class WorkListScreensTest {

    private DingdingApplication app;

    @Before
    public void setUp() throws Exception {
        app = (DingdingApplication) RuntimeEnvironment.getApplication();
        app.setUser(new User(new JSONObject("{\"uid\":\"1001\",\"nickname\":\"张三\",\"token\":\"tk\"}")));
    }

    @Test
    public void storedApprovalOpensItsDetailPage() {
        ArrayList<Approve> approves = new ArrayList<Approve>();
        approves.add(new Approve(31, "1002", "0", "请假三天", "李四", "2024-05-01 09:00:00", "2024-05-01 09:00:00",
                0, 0, "1001", "张三", 1, "家中有事", 0, "", "0", "", ""));
        // replace writes the approval list for user 1001; approval 31 is the only row the screen
        // shows.
        ApproveDBClient.get(app, "1001").replace(approves, "1001");

        StoreApproveActivity list = Robolectric.buildActivity(StoreApproveActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerview);
        // Measuring and laying out gives the RecyclerView its row views; without it getChildAt(0)
        // would have no row to read.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        assertEquals("请假三天", ((TextView) rows.getChildAt(0).findViewById(R.id.approve_title)).getText().toString());
        // The status column is expected to read "等待审批" for the stored row.
        assertEquals("等待审批", ((TextView) rows.getChildAt(0).findViewById(R.id.approve_status)).getText().toString());
        rows.getChildAt(0).performClick();

        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(ApproveDetailNewActivity.class.getName(), next.getComponent().getClassName());
        // The approval id travels as an int extra; 0 is the default, which would fail the check.
        assertEquals(31, next.getIntExtra("approve_id", 0));
        ApproveDetailNewActivity detail = Robolectric.buildActivity(ApproveDetailNewActivity.class, next).setup().get();
        // The detail builds its page address from approve_id, here 31.
        assertEquals("https://web.example/approval/v8/ordinary/details.html?approve_id=31", shadowOf((android.webkit.WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void unreadNoticeIsMarkedReadWhenOpened() {
        // Notice 7 of team 2002 is stored for user 1001 before the list opens.
        GongGaoDBClient.get(app, "1001").insert(new GongGao(7, "2002", "1002", "放假通知", "周一放假", "李四",
                "2024-05-01 09:00:00", "0", "3", 0L), "1001");
        final List<Intent> heard = new ArrayList<Intent>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        };
        // One filter covers both read actions, so heard keeps them in arrival order: first the one
        // carrying ggid, then the one carrying workgroup_id.
        IntentFilter filter = new IntentFilter("org.lanvavo.dingoa.gg.read");
        filter.addAction("org.lanvavo.dingoa.gonggao.read");
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);

        GongGaoListActivity list = Robolectric.buildActivity(GongGaoListActivity.class,
                new Intent(app, GongGaoListActivity.class).putExtra("workgroup_id", "2002").putExtra("groupusernum", 5))
                .setup().get();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerview);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        // The click target is the row's work_lay view, not the row itself.
        rows.getChildAt(0).findViewById(R.id.work_lay).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();

        GongGaoInfoActivity info = Robolectric.buildActivity(GongGaoInfoActivity.class, next).setup().get();
        assertEquals("放假通知", ((TextView) info.findViewById(R.id.detail_title)).getText().toString());
        // Opening the detail flips the stored read flag to "1".
        assertEquals("1", GongGaoDBClient.get(app, "1001").selectbygroup("1001", "2002").get(0).getis_read());
        assertEquals(2, heard.size());
        assertEquals(7, heard.get(0).getIntExtra("ggid", 0));
        assertEquals("2002", heard.get(1).getStringExtra("workgroup_id"));

        // a notice already read is not announced again
        Robolectric.buildActivity(GongGaoInfoActivity.class, next).setup();
        // A second detail for the same notice finds it already read and sends neither broadcast,
        // so the count stays 2.
        assertEquals(2, heard.size());
        assertTrue(info.findViewById(R.id.listview).getVisibility() != android.view.View.VISIBLE);
    }
}
