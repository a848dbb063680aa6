package org.lanvavo.dingoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import io.rong.imkit.RongIM;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.db.PersionDBClient;
import org.lanvavo.dingoa.db.WorkNoticeDBClient;
import org.lanvavo.dingoa.entity.AttendanceInfo;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.entity.SysInitInfo;
import org.lanvavo.dingoa.entity.User;
import org.lanvavo.dingoa.receiver.AlarmReceiver;
import org.lanvavo.dingoa.receiver.AttendanceReceiver;
import org.lanvavo.dingoa.testing.Backend;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import xtom.frame.OAuthListener;
import xtom.frame.OAuthToken;
import xtom.frame.SessionManager;
import xtom.frame.TokenListener;
import xtom.frame.TokenManager;
import xtom.frame.util.PrefsUtil;

/**
 * The application's own jobs: the silent session-token refresh (and the replay of a request
 * answered "token expired"), the organization gateway's OAuth token, the contacts cache filled
 * from get_workmate_data, the IM login, and the work and attendance reminder alarms.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class DingdingApplicationTest {

    @Rule
    public Backend backend = new Backend();

    private DingdingApplication app;

    @Before
    public void setUp() throws Exception {
        app = (DingdingApplication) RuntimeEnvironment.getApplication();
        app.setSysInitInfo(new SysInitInfo(backend.setting("init")));
        app.setUser(new User(new JSONObject("{\"uid\":\"1001\",\"username\":\"13800000001\",\"nickname\":\"张三\","
                + "\"token\":\"stale-token\",\"rc_token\":\"default\"}")));
        PrefsUtil.putString2(app, "username", "13800000001");
        PrefsUtil.putString2(app, "password", "123456");
        SessionManager.getInstance().setExpired(false);
        SessionManager.getInstance().setActive(false);
        TokenManager.getInstance().clearToken(app);
    }

    private String token() {
        return app.getUser_2().getToken();
    }

    @Test
    public void sessionTokenRefreshStoresTheNewTokenAndWakesWaitingScreens() {
        final boolean[] woken = new boolean[1];
        SessionManager.getInstance().addListener(new TokenListener() {
            @Override
            public void onGetToken() {
                woken[0] = true;
            }
        });

        app.getMyToken("", "");
        backend.await("a new token", () -> !"stale-token".equals(token()));

        Backend.Request sent = backend.requests("webservice.php?c=Public&a=get_token").get(0);
        assertEquals("13800000001", sent.params.get("username"));
        assertEquals("123456", sent.params.get("password"));
        assertEquals("1", sent.params.get("login_type"));
        assertEquals("2", sent.params.get("device_type"));
        assertTrue("screens waiting for a token are told", woken[0]);
        assertFalse(SessionManager.getInstance().isExpired());
        assertFalse(SessionManager.getInstance().isActive());
    }

    @Test
    public void withoutAPasswordTheTokenIsRefreshedWithTheTemporaryPassword() {
        PrefsUtil.putString2(app, "password", "");
        PrefsUtil.putString2(app, "temppwd", backend.row("users", "uid", "1001").optString("rand_password"));

        app.getMyToken("", "");
        backend.await("a new token", () -> !"stale-token".equals(token()));
        assertEquals("4", backend.requests("webservice.php?c=Public&a=get_token").get(0).params.get("login_type"));
    }

    /** A new account's avatar goes up with every field of its form, not only the first. */
    @Test
    public void anAvatarGoesUpWithEveryFieldOfItsForm() throws Exception {
        File picture = File.createTempFile("avatar", ".jpg");
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        app.sendImg("1", picture.getPath());
        backend.await("the upload", () -> !backend.requests("system_service.php?action=upload_file").isEmpty());
        Map<String, String> sent = backend.requests("system_service.php?action=upload_file").get(0).params;
        assertEquals("stale-token", sent.get("token"));
        assertEquals("1", sent.get("keytype"));
        assertEquals("1001", sent.get("keyid"));
        assertEquals("0", sent.get("orderby"));
        assertEquals("0", sent.get("duration"));
    }

    @Test
    public void contactsFromGetWorkmateDataFillTheLocalCachesAfterATokenRefresh() {
        app.get_workmate_data();
        backend.await("contacts stored", () -> PrefsUtil.getInt2(app, "workmate_time") > 0);

        List<Backend.Request> asked = backend.requests("system_service.php?action=get_workmate_data");
        assertEquals("answered token expired, then sent again", 2, asked.size());
        assertEquals("stale-token", asked.get(0).params.get("token"));
        assertEquals(token(), asked.get(1).params.get("token"));
        assertEquals(1, backend.requests("webservice.php?c=Public&a=get_token").size());

        ArrayList<String> ids = new ArrayList<String>();
        for (SimpleUser u : PersionDBClient.get(app).select()) {
            ids.add(u.getClient_id());
        }
        assertTrue("colleagues of the company", ids.containsAll(Arrays.asList("1002", "1003", "1005")));
        assertTrue("and the friend", ids.contains("1004"));
        assertEquals("李四", PersionDBClient.get(app).getuserbyuid("1002").getNickname());
        assertNotNull("friends are kept in the all-user table", AllUserDBClient.get(app, "1001").getOnesUer("1001", "1004"));
        assertEquals("the IM knows the contacts", "李四", app.findUserById("1002").getName());
    }

    @Test
    public void theGatewayTokenIsTakenWithTheAccountThenRenewedWithTheRefreshToken() {
        final int[] woken = new int[1];
        TokenManager.getInstance().addListener(new OAuthListener() {
            @Override
            public void onGetOAuthToken() {
                woken[0]++;
            }
        });
        app.getOAuthToken(true);
        backend.await("a gateway token", () -> TokenManager.getInstance().checkTokenStatus(app) == 2);
        assertEquals("password", backend.requests("oauth/token").get(0).params.get("grant_type"));
        assertEquals("1001", TokenManager.getInstance().getUid(app));
        assertEquals(1, woken[0]);

        // the access token ran out; its refresh token is still good
        String first = TokenManager.getInstance().getAccessToken(app);
        TokenManager.getInstance().saveToken(app, new OAuthToken("1001", first,
                TokenManager.getInstance().getRefreshToken(app), System.currentTimeMillis() - 1000,
                System.currentTimeMillis() + 86400000L));
        app.getOAuthToken(true);
        backend.await("a renewed token", () -> !first.equals(TokenManager.getInstance().getAccessToken(app)));
        assertEquals("refresh_token", backend.requests("oauth/token").get(1).params.get("grant_type"));

        // a refresh token the gateway refuses: the account is used again
        String second = TokenManager.getInstance().getAccessToken(app);
        TokenManager.getInstance().saveToken(app, new OAuthToken("1001", second, "refused",
                System.currentTimeMillis() - 1000, System.currentTimeMillis() + 86400000L));
        app.getOAuthToken(false);
        backend.await("a new token", () -> !second.equals(TokenManager.getInstance().getAccessToken(app)));
        List<Backend.Request> grants = backend.requests("oauth/token");
        assertEquals("refresh_token", grants.get(2).params.get("grant_type"));
        assertEquals("password", grants.get(3).params.get("grant_type"));
        assertEquals("not asked to wake the screens this time", 2, woken[0]);
    }

    @Test
    public void imLoginFetchesAnImTokenWhenTheUserHasNoneAndConnects() {
        app.Logineasemob();
        backend.await("IM connected", () -> PrefsUtil.getLong2(app, "rong_connect_time") > 0);

        Backend.Request asked = backend.requests("system_service.php?action=get_rc_token").get(0);
        assertEquals("13800000001", asked.params.get("username"));
        assertEquals("123456", asked.params.get("password"));
        assertEquals("1001", RongIM.getInstance().getCurrentUserId());
    }

    private static String at(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(millis);
    }

    @Test
    public void theEarliestComingTaskReminderIsSetAndCancellingItMovesToTheNext() {
        long now = System.currentTimeMillis();
        WorkNoticeDBClient notices = WorkNoticeDBClient.get(app, "1001");
        notices.insert("301", WorkNoticeDBClient.ACCEPT, at(now + 3600000L), "请接受任务", "1001");
        notices.insert("302", WorkNoticeDBClient.REMIND, at(now + 7200000L), "写周报", "1001");
        notices.insert("303", WorkNoticeDBClient.REMIND, at(now - 60000L), "已过", "1001");

        app.loadandsetAlarm();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals((now + 3600000L) / 1000, alarm.triggerAtTime / 1000);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals("301", intent.getStringExtra("workinfo_id"));
        assertEquals("accept reminders open as notice 10", "10", intent.getStringExtra("notice_type"));
        assertEquals("a reminder that went off shows as overdue", 1, PrefsUtil.getInt2(app, "alarm_status_303"));

        app.canceloneAlarm("301", "10");
        alarm = alarms.peekNextScheduledAlarm();
        intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("302", intent.getStringExtra("workinfo_id"));
        assertEquals("4", intent.getStringExtra("notice_type"));
        assertEquals(1, alarms.getScheduledAlarms().size());

        app.canceloneAlarm("302", "-1");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void aPassedAcceptReminderKeepsTheSameTasksLaterReminder() {
        long now = System.currentTimeMillis();
        WorkNoticeDBClient notices = WorkNoticeDBClient.get(app, "1001");
        notices.insert("301", WorkNoticeDBClient.ACCEPT, at(now - 60000L), "请接受任务", "1001");
        notices.insert("301", WorkNoticeDBClient.REMIND, at(now + 7200000L), "交报表", "1001");

        app.loadandsetAlarm();
        app.loadandsetAlarm();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals((now + 7200000L) / 1000, alarm.triggerAtTime / 1000);
        assertEquals("4", shadowOf(alarm.operation).getSavedIntent().getStringExtra("notice_type"));
    }

    @Test
    public void aChangedClockListSetsTheNextPunchReminderMinutesBeforeIt() {
        Calendar in2h = Calendar.getInstance();
        in2h.add(Calendar.HOUR_OF_DAY, 2);
        String time = new SimpleDateFormat("HH:mm", Locale.CHINA).format(in2h.getTime());

        app.setAttendanceAlarms("[{\"id\":\"9\",\"team_id\":\"88\",\"caption\":\"总部\",\"sign_type\":1,"
                + "\"time\":\"" + time + "\",\"min\":\"10\",\"entrance\":\"punch\"},"
                + "{\"id\":\"10\",\"team_id\":\"88\",\"sign_type\":2,\"time\":\"" + time + "\",\"min\":\"0\"}]");

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        Calendar expected = (Calendar) in2h.clone();
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);
        expected.add(Calendar.MINUTE, -10);
        if (expected.getTimeInMillis() <= System.currentTimeMillis()) {
            expected.add(Calendar.DAY_OF_MONTH, 1);
        }
        assertEquals(expected.getTimeInMillis(), alarm.triggerAtTime);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AttendanceReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals("9", intent.getStringExtra("id"));
        assertEquals("88", intent.getStringExtra("team_id"));
        assertEquals(1, intent.getIntExtra("sign_type", 0));
        assertEquals("10", intent.getStringExtra("min"));
    }

    @Test
    public void aPunchTimeAlreadyPassedTodayIsRemindedTomorrow() {
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, 10);
        now.set(Calendar.MINUTE, 0);
        long base = now.getTimeInMillis();
        AttendanceInfo morning = new AttendanceInfo("1", "88", "总部", 1, "09:00", "15", "");

        Calendar expected = (Calendar) now.clone();
        expected.add(Calendar.DAY_OF_MONTH, 1);
        expected.set(Calendar.HOUR_OF_DAY, 8);
        expected.set(Calendar.MINUTE, 45);
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);
        assertEquals(expected.getTimeInMillis(), DingdingApplication.nextAttendanceTime(morning, base));
        assertEquals("a malformed time sets nothing", 0,
                DingdingApplication.nextAttendanceTime(new AttendanceInfo("2", "88", "", 1, "9点", "5", ""), base));
    }
}
