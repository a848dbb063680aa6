package org.lanvavo.dingoa.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.ApplicationListActivity;
import org.lanvavo.dingoa.activity.GroupHomePageActivity;
import org.lanvavo.dingoa.activity.QianDaoActivity;
import org.lanvavo.dingoa.activity.WorkStoreActivity;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.db.QiandaoLastDBClient;
import org.lanvavo.dingoa.entity.App;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.SysInitInfo;
import org.lanvavo.dingoa.entity.User;
import org.lanvavo.dingoa.testing.Backend;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The attendance pages: the app list's "设置考勤" and the team page open the attendance
 * management when the team has rules, else the choice of an attendance type; the team page's
 * attendance history opens the statistics the user may see, and the work store counts the
 * punches; a sign-in is kept as the team's latest.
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
        GroupListDBClient.get(app).delete("1001");
        GroupListDBClient.get(app).insert(team(), "1001");
    }

    @After
    public void tearDown() {
        // the local group table outlives a test
        GroupListDBClient.get(app).delete("1001");
    }

    private static Group team() {
        return new Group("3001", "周末羽毛球", "c3001", "", "", "", "", "", "", 0, "", "0", "", "", 0, "", "0", null);
    }

    private Intent nextScreen(Activity page) {
        Intent[] next = new Intent[1];
        backend.await("the next screen", () -> (next[0] = shadowOf(page).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String loaded(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void appListOpensTheAttendanceManagementOfTheRules() {
        backend.put("schedules", "{\"id\":\"7\",\"team_id\":\"3001\",\"caption\":\"周末考勤\",\"members\":[\"1001\"]}");
        ArrayList<App> apps = new ArrayList<App>();
        apps.add(new App("设置考勤", "9"));
        ApplicationListActivity list = Robolectric.buildActivity(ApplicationListActivity.class,
                new Intent(app, ApplicationListActivity.class).putParcelableArrayListExtra("apps", apps)).setup().get();
        RecyclerView grid = (RecyclerView) list.findViewById(R.id.recyclerview);
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        grid.getChildAt(0).findViewById(R.id.item_layout).performClick();

        Intent next = nextScreen(list);
        assertEquals(AttendanceManagementActivity.class.getName(), next.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(AttendanceManagementActivity.class, next).setup().get();
        assertEquals("http://h5.example/dingdinghtml/attendance/v4/index.html?sign_type=12&entrance=4", loaded(page));
    }

    @Test
    public void teamWithoutRulesOpensTheTypeChoice() {
        GroupHomePageActivity home = Robolectric.buildActivity(GroupHomePageActivity.class,
                new Intent(app, GroupHomePageActivity.class).putExtra("groupinfo", team())).setup().get();
        home.findViewById(R.id.kaoqinlay).performClick();

        Intent next = nextScreen(home);
        assertEquals(AttendanceTypeChooseActivity.class.getName(), next.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(AttendanceTypeChooseActivity.class, next).setup().get();
        assertEquals("http://h5.example/dingdinghtml/attendance/v4/type.html?group_id=3001", loaded(page));
    }

    @Test
    public void memberSeesOnlyTheirOwnStatistics() {
        GroupHomePageActivity home = Robolectric.buildActivity(GroupHomePageActivity.class,
                new Intent(app, GroupHomePageActivity.class).putExtra("groupinfo", team())).setup().get();
        home.findViewById(R.id.kaoqinjllay).performClick();

        Intent next = nextScreen(home);
        assertEquals(AttendanceSignStatisticsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://h5.example/dingdinghtml/attendance/v4/statistics.html?type=2&user_id=1001&team_id=3001"
                + "&status=4&name=%E5%BC%A0%E4%B8%89", next.getStringExtra("weburl"));
    }

    @Test
    public void workStoreCountsThePunches() {
        backend.put("schedules", "{\"id\":\"7\",\"team_id\":\"3001\",\"caption\":\"周末考勤\",\"members\":[\"1001\"]}");
        backend.put("punches", "{\"id\":\"1\",\"task_id\":\"7\",\"user_id\":\"1001\",\"punch_time\":\"2024-05-04 09:01:00\"}");
        Activity store = Robolectric.buildActivity(WorkStoreActivity.class).setup().get();

        TextView count = (TextView) store.findViewById(R.id.signnum);
        backend.await("the punch count", () -> "1条".equals(count.getText().toString()));
        assertEquals("周末考勤 2024-05-04 09:01:00", ((TextView) store.findViewById(R.id.signcontent)).getText().toString());
    }

    @Test
    public void signInIsKeptAsTheTeamsLatest() {
        QianDaoActivity page = Robolectric.buildActivity(QianDaoActivity.class, new Intent(app, QianDaoActivity.class)
                .putExtra("groupid", "3001").putExtra("groupname", "周末羽毛球")).setup().get();
        ((EditText) page.findViewById(R.id.edit_title)).setText("公司前台");
        page.findViewById(R.id.txt_title_right).performClick();

        assertEquals("张三签到：公司前台", QiandaoLastDBClient.get(app, "1001").selectLastName(3001).getUsernickname());
        assertTrue(page.isFinishing());
    }
}
