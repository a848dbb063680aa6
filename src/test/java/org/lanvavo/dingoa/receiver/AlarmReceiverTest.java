package org.lanvavo.dingoa.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.AlarmActivity;
import org.lanvavo.dingoa.activity.AlarmLockActivity;
import org.lanvavo.dingoa.activity.TaskInfoActivity;
import org.lanvavo.dingoa.testing.Backend;
import org.lanvavo.dingoa.testing.WorkSession;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import xtom.frame.util.PrefsUtil;

/**
 * A task reminder set by the app from the day's work goes off: AlarmReceiver gets the alarm's
 * intent and opens the alarm screen, whose button opens the task; on a locked screen the
 * lock-screen alarm opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class AlarmReceiverTest {

    @Rule
    public Backend backend = new Backend();

    private DingdingApplication app;
    private ShadowAlarmManager alarms;

    /** A task of 李四's with its reminder in ten minutes, whose alarm his day's work sets once he has signed in. */
    @Before
    public void setUp() throws Exception {
        String soon = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(System.currentTimeMillis() + 600000));
        backend.put("tasks", "{\"id\":\"81\",\"workgroup_id\":\"2001\",\"post_uid\":\"1001\",\"do_uid\":\"1002\","
                + "\"task_status\":\"2\",\"content\":\"周五前交季度报表\",\"remind_time\":\"" + soon + "\"}");
        app = WorkSession.signIn(backend, "1002");
        app.startgetreports();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        backend.await("the reminder's alarm", () -> alarms.peekNextScheduledAlarm() != null);
    }

    /** The intent of the alarm the app set, as the system hands it to the receiver. */
    private Intent alarmGoesOff() {
        Intent intent = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        new AlarmReceiver().onReceive(app, intent);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void taskReminderOpensTheAlarmScreenWhichOpensTheTask() {
        Intent alarm = alarmGoesOff();
        assertEquals(AlarmActivity.class.getName(), alarm.getComponent().getClassName());
        AlarmActivity page = Robolectric.buildActivity(AlarmActivity.class, alarm).setup().get();
        assertEquals("周五前交季度报表", ((TextView) page.findViewById(R.id.tv_content)).getText().toString());

        page.findViewById(R.id.btn_go).performClick();
        Intent task = shadowOf(page).getNextStartedActivity();
        assertEquals(TaskInfoActivity.class.getName(), task.getComponent().getClassName());
        assertEquals("81", task.getStringExtra("work_id"));
        assertEquals(2, PrefsUtil.getInt2(app, "alarm_status_81"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void lockedScreenGetsTheLockScreenAlarm() {
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        Intent alarm = alarmGoesOff();
        assertEquals(AlarmLockActivity.class.getName(), alarm.getComponent().getClassName());
        assertEquals("81", alarm.getStringExtra("workinfo_id"));
        assertEquals("4", alarm.getStringExtra("notice_type"));
    }

    /** The lock-screen alarm's button opens the task past the lock, which comes back once the alarm screen is gone. */
    @Test
    public void theLockScreenAlarmLocksTheDeviceAgainOnceGone() {
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setinRestrictedInputMode(true);
        ActivityController<AlarmLockActivity> alarm = Robolectric.buildActivity(AlarmLockActivity.class, alarmGoesOff()).setup();
        alarm.get().findViewById(R.id.btn_go).performClick();
        assertEquals("81", shadowOf(alarm.get()).getNextStartedActivity().getStringExtra("work_id"));
        assertFalse(shadowOf(keyguard.newKeyguardLock("")).isEnabled());

        alarm.pause().stop().destroy();
        assertTrue(shadowOf(keyguard.newKeyguardLock("")).isEnabled());
    }

    /** An accept alarm for a task already under way closes at once and lets the screen sleep. */
    @Test
    public void anAcceptAlarmForATaskUnderWayClosesAndReleasesTheWakeLock() {
        Intent accept = new Intent(app, AlarmActivity.class).putExtra("workinfo_id", "81").putExtra("notice_type", "10");
        AlarmActivity page = Robolectric.buildActivity(AlarmActivity.class, accept).create().get();
        assertTrue(page.isFinishing());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
