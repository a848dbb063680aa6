package org.lanvavo.dingoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import xtom.frame.SessionManager;
import xtom.frame.TokenListener;
import xtom.frame.util.PrefsUtil;

/**
 * The application's own jobs: the silent session-token refresh (and the replay of a request
 * answered "token expired"), the contacts cache filled from get_workmate_data, and the work and
 * attendance reminder alarms. A local HTTP server stands in for the backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class DingdingApplicationTest {

    private LocalBackend backend;
    private DingdingApplication app;

    @Before
    public void setUp() throws Exception {
        backend = new LocalBackend();
        app = (DingdingApplication) RuntimeEnvironment.getApplication();
        app.setSysInitInfo(new SysInitInfo(new JSONObject(backend.sysInitJson())));
        app.setUser(new User(new JSONObject("{\"uid\":\"7\",\"username\":\"13800000000\",\"nickname\":\"小王\","
                + "\"token\":\"old-token\",\"rc_token\":\"default\"}")));
        PrefsUtil.putString2(app, "username", "13800000000");
        PrefsUtil.putString2(app, "password", "secret");
        PrefsUtil.putString2(app, "temppwd", "tmp-1");
        SessionManager.getInstance().setExpired(false);
        SessionManager.getInstance().setActive(false);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void sessionTokenRefreshStoresTheNewTokenAndWakesWaitingScreens() throws Exception {
        backend.answer("get_token", new LocalBackend.Responder() {
            @Override
            public String respond(Map<String, String> params) {
                return "{\"status\":1,\"infor\":[{\"token\":\"new-token\"}]}";
            }
        });
        final boolean[] woken = new boolean[1];
        SessionManager.getInstance().addListener(new TokenListener() {
            @Override
            public void onGetToken() {
                woken[0] = true;
            }
        });

        app.getMyToken("", "");
        LocalBackend.waitFor("new token", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "new-token".equals(app.getUser_2().getToken());
            }
        });

        Map<String, String> sent = backend.last("get_token");
        assertEquals("13800000000", sent.get("username"));
        assertEquals("secret", sent.get("password"));
        assertEquals("1", sent.get("login_type"));
        assertEquals("2", sent.get("device_type"));
        assertTrue("screens waiting for a token are told", woken[0]);
        assertFalse(SessionManager.getInstance().isExpired());
        assertFalse(SessionManager.getInstance().isActive());
    }

    @Test
    public void withoutAPasswordTheTokenIsRefreshedWithTheTemporaryPassword() throws Exception {
        PrefsUtil.putString2(app, "password", "");
        backend.answer("get_token", new LocalBackend.Responder() {
            @Override
            public String respond(Map<String, String> params) {
                return "{\"status\":1,\"infor\":[{\"token\":\"sms-token\"}]}";
            }
        });

        app.getMyToken("", "");
        LocalBackend.waitFor("new token", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "sms-token".equals(app.getUser_2().getToken());
            }
        });
        assertEquals("tmp-1", backend.last("get_token").get("password"));
        assertEquals("4", backend.last("get_token").get("login_type"));
    }

    private static final String WORKMATES = "{\"status\":1,\"workmate_time\":\"1500\",\"infor\":["
            + "{\"uid\":\"11\",\"nickname\":\"李娜\",\"avatar\":\"a11.png\",\"is_activated\":1},"
            + "{\"uid\":\"12\",\"nickname\":\"王芳\",\"note_nickname\":\"芳姐\",\"is_activated\":1}]}";

    @Test
    public void contactsFromGetWorkmateDataFillTheLocalCaches() throws Exception {
        backend.answer("get_workmate_data", new LocalBackend.Responder() {
            @Override
            public String respond(Map<String, String> params) {
                return WORKMATES;
            }
        });

        app.get_workmate_data();
        final Context context = app;
        LocalBackend.waitFor("workmates stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PrefsUtil.getInt2(context, "workmate_time") == 1500;
            }
        });

        assertEquals("old-token", backend.last("get_workmate_data").get("token"));
        ArrayList<SimpleUser> stored = PersionDBClient.get(app).select();
        assertEquals(2, stored.size());
        assertEquals("李娜", PersionDBClient.get(app).getuserbyuid("11").getNickname());
        assertNotNull("friends are kept in the all-user table", AllUserDBClient.get(app, "7").getOnesUer("7", "12"));
        assertEquals("芳姐", app.getnote_name("12"));
        assertNull(app.getnote_name("11"));
        assertEquals("the IM shows the note name", "芳姐", app.findUserById("12").getName());
    }

    @Test
    public void aRequestAnsweredTokenExpiredIsSentAgainWithTheNewToken() throws Exception {
        backend.answer("get_workmate_data", new LocalBackend.Responder() {
            @Override
            public String respond(Map<String, String> params) {
                if (!"fresh-token".equals(params.get("token"))) {
                    return "{\"status\":0,\"error_code\":200,\"msg\":\"token expired\"}";
                }
                return WORKMATES;
            }
        });
        backend.answer("get_token", new LocalBackend.Responder() {
            @Override
            public String respond(Map<String, String> params) {
                return "{\"status\":1,\"infor\":[{\"token\":\"fresh-token\"}]}";
            }
        });

        app.get_workmate_data();
        final Context context = app;
        LocalBackend.waitFor("workmates stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PrefsUtil.getInt2(context, "workmate_time") == 1500;
            }
        });
        assertEquals("fresh-token", app.getUser_2().getToken());
        assertEquals("fresh-token", backend.last("get_workmate_data").get("token"));
        assertEquals(2, PersionDBClient.get(app).select().size());
    }

    private static String at(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(millis);
    }

    @Test
    public void theEarliestComingTaskReminderIsSetAndCancellingItMovesToTheNext() {
        long now = System.currentTimeMillis();
        WorkNoticeDBClient notices = WorkNoticeDBClient.get(app, "7");
        notices.insert("301", WorkNoticeDBClient.ACCEPT, at(now + 3600000L), "请接受任务", "7");
        notices.insert("302", WorkNoticeDBClient.REMIND, at(now + 7200000L), "写周报", "7");
        notices.insert("303", WorkNoticeDBClient.REMIND, at(now - 60000L), "已过", "7");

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
