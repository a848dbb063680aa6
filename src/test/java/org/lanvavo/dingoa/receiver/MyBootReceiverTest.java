/*
 * Reproduces a reboot for a remembered sign-in. Automatic login and the user id are put in
 * preferences, one clock rule is stored under that id, and the boot receiver is called directly
 * with the boot-completed intent. The test then takes the next alarm from the shadow alarm
 * manager. It checks that the alarm's pending intent targets the attendance receiver with the
 * stored rule's id.
 */
package org.lanvavo.dingoa.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.db.AttendanceClockDBClient;
import org.lanvavo.dingoa.entity.AttendanceInfo;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import xtom.frame.util.PrefsUtil;

/**
 * After a reboot the next attendance reminder of the signed-in account is set again from the
 * stored clock-in times.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class MyBootReceiverTest {

    @Test
    public void bootSetsTheNextAttendanceReminderAgain() {
        DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();
        // Only these preference values name the account in this test; unlike the attendance
        // reminder test, no user object is set on the application.
        PrefsUtil.putString2(app, "automaticlogin", "on");
        PrefsUtil.putString2(app, "userId", "1001");
        ArrayList<AttendanceInfo> clocks = new ArrayList<AttendanceInfo>();
        clocks.add(new AttendanceInfo("7", "301", "上班", 1, "09:00", "10", "1"));
        AttendanceClockDBClient.get(app, "1001").replace(clocks, "1001");

        new MyBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // This returns null when nothing is scheduled. The assertNotNull below turns that into a
        // clear failure instead of a null pointer on the pending intent.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        Intent reminder = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AttendanceReceiver.class.getName(), reminder.getComponent().getClassName());
        assertEquals("7", reminder.getStringExtra("id"));
    }
}
