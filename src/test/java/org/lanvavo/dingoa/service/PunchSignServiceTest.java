package org.lanvavo.dingoa.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.FirstPageActivity;
import org.lanvavo.dingoa.attendance.AttSignSuccessDialogActivity;
import org.lanvavo.dingoa.db.WorkDBClient;
import org.lanvavo.dingoa.entity.SysInitInfo;
import org.lanvavo.dingoa.entity.User;
import org.lanvavo.dingoa.entity.WorkList;
import org.lanvavo.dingoa.testing.Backend;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Clock-in from the attendance row of the work tab: the service locates the device (the location
 * stand-in's setting, default 39.9087,116.3975), fetches the day's punch points and punches when
 * the device is in a rule's place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class PunchSignServiceTest {

    @Rule
    public Backend backend = new Backend();

    private final DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        app.setSysInitInfo(new SysInitInfo(backend.setting("init")));
        app.setUser(new User(new JSONObject("{\"uid\":\"1001\",\"nickname\":\"张三\"}")));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** A rule of team 2001 for user 1001 with one free punch point at the given place. */
    private void rule(String place) {
        backend.put("schedules", "{\"id\":\"7\",\"team_id\":\"2001\",\"caption\":\"研发考勤\",\"members\":[\"1001\"],"
                + "\"points\":[{\"id\":\"71\",\"type\":\"2\",\"require_time\":\"09:00\",\"location\":[" + place + "]}]}");
    }

    private static View punchButton(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View button = list.getChildAt(i).findViewById(R.id.punch_sign);
            if (button != null && button.getVisibility() == View.VISIBLE)
                return button;
        }
        return null;
    }

    @Test
    public void punchFromTheWorkTabInsideThePlaceIsRecordedAndShowsSuccess() throws Exception {
        rule("{\"latitude\":\"39.9090\",\"longitude\":\"116.3970\",\"scope\":\"3\"}");
        WorkDBClient.get(app, "1001").insert(new WorkList(new JSONObject("{\"id\":7,\"workgroup_id\":\"2001\","
                + "\"do_uid\":\"1001\",\"category\":\"17\",\"is_delete\":\"0\",\"content\":\"09:00 上班\"}")), "1001");
        FirstPageActivity page = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
        page.findViewById(R.id.tab_work).performClick();
        punchButton((RecyclerView) page.findViewById(R.id.work_list)).performClick();

        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(PunchSignService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(PunchSignService.class, start).create().startCommand(0, 1);
        backend.await("the success screen", () -> shadowOf(app).peekNextStartedActivity() != null);

        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(AttSignSuccessDialogActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("研发考勤", shown.getStringExtra("caption"));
        JSONObject punch = backend.row("punches", "task_id", "7");
        assertNotNull(punch);
        assertEquals("1001", punch.getString("user_id"));
        assertEquals("71", punch.getString("point_id"));
        assertEquals("39.9087", punch.getString("latitude"));
    }
}
