/*
 * Robolectric tests of PunchSignService. setUp gives the application init settings from the
 * Backend and user 1001, grants fine location and clears the location singleton; tearDown removes
 * task 7 from the local work table. Each test adds schedule rule 7 for team 2001 through rule and
 * starts the service, either from the work tab's punch button or through punch, then runs it with
 * create and startCommand. It waits on the Backend for one of three outcomes: a success screen
 * with a recorded punch, a refusal toast with no punch request, or an error screen for a rule with
 * enabled 0.
 */
package org.lanvavo.dingoa.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brirobex.map.LocationManager;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.FirstPageActivity;
import org.lanvavo.dingoa.attendance.AttErrorDialogActivity;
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
import org.robolectric.shadows.ShadowToast;

/**
 * Clock-in from the attendance row of the work tab: the service locates the device (the location
 * stand-in's setting, default 39.9087,116.3975), fetches the day's punch points and punches when
 * the device is in a rule's place; outside it, or on a stopped rule, nothing is punched.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class PunchSignServiceTest {

    @Rule
    public Backend backend = new Backend();

    private final DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Init settings and the user are set directly on the application rather than through a
        // sign-in, so the service and the work tab both read user 1001.
        app.setSysInitInfo(new SysInitInfo(backend.setting("init")));
        app.setUser(new User(new JSONObject("{\"uid\":\"1001\",\"nickname\":\"张三\"}")));
        // Fine location is granted up front, so the service can ask for a position without a
        // permission check stopping it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // the location singleton would still hold the Application of an earlier test
        Field location = LocationManager.class.getDeclaredField("instance");
        // The private static instance field is cleared by reflection, so the next use of
        // LocationManager is built against this test's application.
        location.setAccessible(true);
        location.set(null, null);
    }

    @After
    public void tearDown() {
        // the local work table outlives a test
        WorkDBClient.get(app, "1001").delete("7", "1001");
    }

    /** A rule of team 2001 for user 1001 with one free punch point at the given place. */
    private void rule(String place) {
        // Enabled 1 makes the rule a running one; the stopped-rule test passes 0 through the
        // two-argument form.
        rule(place, "1");
    }

    private void rule(String place, String enabled) {
        // place is inserted as the body of the location array, so it must be one or more JSON
        // objects; the rule has a single point, 71, of type 2 at 09:00.
        backend.put("schedules", "{\"id\":\"7\",\"team_id\":\"2001\",\"caption\":\"研发考勤\",\"members\":[\"1001\"],"
                + "\"enabled\":\"" + enabled + "\","
                + "\"points\":[{\"id\":\"71\",\"type\":\"2\",\"require_time\":\"09:00\",\"location\":[" + place + "]}]}");
    }

    private static View punchButton(RecyclerView list) {
        // Measuring and laying out at 480 by 4000 makes the RecyclerView bind rows; without it
        // getChildCount is 0 and the loop finds nothing.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        // The first child with a visible punch_sign view is returned; null means no row offers a
        // punch, and the caller's performClick then throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            View button = list.getChildAt(i).findViewById(R.id.punch_sign);
            if (button != null && button.getVisibility() == View.VISIBLE)
                return button;
        }
        return null;
    }

    @Test
    public void punchFromTheWorkTabInsideThePlaceIsRecordedAndShowsSuccess() throws Exception {
        // The point lies 0.0003 degrees of latitude and 0.0005 of longitude from the default
        // device position, and the test expects that to count as inside scope 3.
        rule("{\"latitude\":\"39.9090\",\"longitude\":\"116.3970\",\"scope\":\"3\"}");
        // Work item 7 for team 2001 and user 1001, category 17 and not deleted, gives the work tab
        // a row with a punch button; its id matches the rule's id 7.
        WorkDBClient.get(app, "1001").insert(new WorkList(new JSONObject("{\"id\":7,\"workgroup_id\":\"2001\","
                + "\"do_uid\":\"1001\",\"category\":\"17\",\"is_delete\":\"0\",\"content\":\"09:00 上班\"}")), "1001");
        FirstPageActivity page = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
        page.findViewById(R.id.tab_work).performClick();
        // Switching to the work tab fills work_list, and punchButton then lays the list out and
        // finds the button.
        punchButton((RecyclerView) page.findViewById(R.id.work_list)).performClick();

        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(PunchSignService.class.getName(), start.getComponent().getClassName());
        // The service runs from the intent the button started, so the user, task and team in it
        // are the ones the tab chose.
        Robolectric.buildService(PunchSignService.class, start).create().startCommand(0, 1);
        // peekNextStartedActivity leaves the intent in the queue, so the getNextStartedActivity
        // call below still returns it.
        backend.await("the success screen", () -> shadowOf(app).peekNextStartedActivity() != null);

        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(AttSignSuccessDialogActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("研发考勤", shown.getStringExtra("caption"));
        // The recorded latitude is the device's 39.9087, not the rule's 39.9090, so the punch
        // holds where the device was.
        JSONObject punch = backend.row("punches", "task_id", "7");
        assertNotNull(punch);
        assertEquals("1001", punch.getString("user_id"));
        assertEquals("71", punch.getString("point_id"));
        assertEquals("39.9087", punch.getString("latitude"));
    }

    /** The service as the work tab starts it, for task 7. */
    private void punch() {
        // startActionFoo takes user 1001, task 7 and team 2001 and starts the service; the next
        // line takes that intent from the shadow and runs it at once.
        PunchSignService.startActionFoo(app, "1001", "7", "2001");
        Robolectric.buildService(PunchSignService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    @Test
    public void punchOutsideThePlaceIsRefusedAndNotSent() {
        // This point is about 8.7 degrees of latitude and 5.1 of longitude from the default device
        // position, so the device is expected to fall outside scope 5.
        rule("{\"latitude\":\"31.2304\",\"longitude\":\"121.4737\",\"scope\":\"5\"}");
        punch();

        backend.await("the refusal", () -> "打卡失败，不在考勤范围内".equals(ShadowToast.getTextOfLatestToast()));
        // A single taskDetail request shows that the punch points were fetched once before the
        // refusal, and no punch request follows it.
        assertEquals(1, backend.requests("settings/schedule/taskDetail").size());
        assertTrue(backend.requests("settings/schedule/punch").isEmpty());
    }

    @Test
    public void stoppedRuleShowsTheErrorScreen() {
        // The place gives no scope and the rule is passed with enabled 0; the error screen is
        // expected although the point lies near the device.
        rule("{\"latitude\":\"39.9090\",\"longitude\":\"116.3970\"}", "0");
        punch();

        backend.await("the error screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(AttErrorDialogActivity.class.getName(), shown.getComponent().getClassName());
        AttErrorDialogActivity page = Robolectric.buildActivity(AttErrorDialogActivity.class, shown).setup().get();
        // The message is matched with contains, so text around the phrase may change without
        // failing the test.
        assertTrue(((TextView) page.findViewById(R.id.att_error_message)).getText().toString().contains("已被管理员停用"));
        assertTrue(backend.requests("settings/schedule/punch").isEmpty());
    }
}
