/*
 * Tests attendance entry points with the init settings and user 1001 loaded in setUp and team 3001
 * written into the local group table. Tests open the team home page or the work store, click an
 * entry, and check which screen nextScreen() finds started and what address it loads, using
 * loaded() to read a WebView's last URL. The group table is deleted both before and after each
 * test. The sign-in test idles the main looper so the located position is shown before the form is
 * sent.
 */
package org.lanvavo.dingoa.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.GroupHomePageActivity;
import org.lanvavo.dingoa.activity.QianDaoActivity;
import org.lanvavo.dingoa.activity.WorkStoreActivity;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.db.QiandaoLastDBClient;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.SysInitInfo;
import org.lanvavo.dingoa.entity.User;
import org.lanvavo.dingoa.testing.Backend;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The attendance pages: the team page opens the choice of an attendance type when the team has
 * no rules (the app list's "设置考勤" is WorkFragmentTest's); the team page's
 * attendance history opens the statistics the user may see, and the work store counts the
 * punches; a sign-in, located as its page opens, is kept as the team's latest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class AttendanceScreensTest {

    @Rule
    public Backend backend = new Backend();

    private final DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        app.setSysInitInfo(new SysInitInfo(backend.setting("init")));
        app.setUser(new User(new JSONObject("{\"uid\":\"1001\",\"nickname\":\"张三\"}")));
        // Deletes first so the insert leaves exactly one copy of the team.
        GroupListDBClient.get(app).delete("1001");
        GroupListDBClient.get(app).insert(team(), "1001");
    }

    @After
    public void tearDown() {
        // the local group table outlives a test
        GroupListDBClient.get(app).delete("1001");
    }

    private static Group team() {
        // Built the same way for the stored row and for the groupinfo extra, so both describe team
        // 3001.
        return new Group("3001", "周末羽毛球", "c3001", "", "", "", "", "", "", 0, "", "0", "", "", 0, "", "0", null);
    }

    private Intent nextScreen(Activity page) {
        // getNextStartedActivity removes the Intent it returns, so the one found while waiting is
        // kept in a one-element array, which the lambda can assign where a local variable could
        // not be.
        Intent[] next = new Intent[1];
        backend.await("the next screen", () -> (next[0] = shadowOf(page).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String loaded(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void teamWithoutRulesOpensTheTypeChoice() {
        GroupHomePageActivity home = Robolectric.buildActivity(GroupHomePageActivity.class,
                new Intent(app, GroupHomePageActivity.class).putExtra("groupinfo", team())).setup().get();
        // No attendance schedule is seeded for team 3001, so the attendance entry leads to the
        // type choice.
        home.findViewById(R.id.kaoqinlay).performClick();

        Intent next = nextScreen(home);
        assertEquals(AttendanceTypeChooseActivity.class.getName(), next.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(AttendanceTypeChooseActivity.class, next).setup().get();
        // The choice page's address carries the team id as group_id.
        assertEquals("http://h5.example/dingdinghtml/attendance/v4/type.html?group_id=3001", loaded(page));
    }

    @Test
    public void memberSeesOnlyTheirOwnStatistics() {
        GroupHomePageActivity home = Robolectric.buildActivity(GroupHomePageActivity.class,
                new Intent(app, GroupHomePageActivity.class).putExtra("groupinfo", team())).setup().get();
        // The history entry opens statistics whose weburl fixes type 2, the user's own id, the
        // team and the URL-encoded nickname in name.
        home.findViewById(R.id.kaoqinjllay).performClick();

        Intent next = nextScreen(home);
        assertEquals(AttendanceSignStatisticsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://h5.example/dingdinghtml/attendance/v4/statistics.html?type=2&user_id=1001&team_id=3001"
                + "&status=4&name=%E5%BC%A0%E4%B8%89", next.getStringExtra("weburl"));
    }

    @Test
    public void workStoreCountsThePunches() {
        // One schedule for team 3001 with user 1001 as member, and one punch against it.
        backend.put("schedules", "{\"id\":\"7\",\"team_id\":\"3001\",\"caption\":\"周末考勤\",\"members\":[\"1001\"]}");
        backend.put("punches", "{\"id\":\"1\",\"task_id\":\"7\",\"user_id\":\"1001\",\"punch_time\":\"2024-05-04 09:01:00\"}");
        Activity store = Robolectric.buildActivity(WorkStoreActivity.class).setup().get();

        TextView count = (TextView) store.findViewById(R.id.signnum);
        // The count is filled in asynchronously; the latest punch line joins the schedule caption
        // and the punch time with a space.
        backend.await("the punch count", () -> "1条".equals(count.getText().toString()));
        assertEquals("周末考勤 2024-05-04 09:01:00", ((TextView) store.findViewById(R.id.signcontent)).getText().toString());
    }

    @Test
    public void signInIsKeptAsTheTeamsLatest() {
        QianDaoActivity page = Robolectric.buildActivity(QianDaoActivity.class, new Intent(app, QianDaoActivity.class)
                .putExtra("groupid", "3001").putExtra("groupname", "周末羽毛球")).setup().get();
        // located as the page opens (the location setting's place, by default 39.9087,116.3975)
        shadowOf(Looper.getMainLooper()).idle();
        // The form shows longitude before latitude, separated by two spaces.
        assertEquals("经度 116.3975  纬度 39.9087", ((TextView) page.findViewById(R.id.form_info)).getText().toString());
        ((EditText) page.findViewById(R.id.edit_title)).setText("公司前台");
        page.findViewById(R.id.txt_title_right).performClick();

        // The latest sign-in for team 3001 is looked up by the int id; its name joins the nickname
        // with the typed place.
        assertEquals("张三签到：公司前台", QiandaoLastDBClient.get(app, "1001").selectLastName(3001).getUsernickname());
        assertTrue(page.isFinishing());
    }
}
