/*
 * Drives an attendance reminder from the stored clock-in time through to the notification and the
 * page it opens. A user is set on the application, one clock rule is stored under that uid, and
 * the rule's early tip is scheduled as an alarm. The test then fires the scheduled pending intent
 * and drains the main looper so the receiver runs. It reads the posted notification back by its
 * fixed id and launches the attendance activity with the notification's content intent, whose web
 * view must load the rule's URL. A second broadcast with different extras checks that the same
 * notification id now carries the later rule.
 */
package org.lanvavo.dingoa.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.attendance.AttendanceManagementActivity;
import org.lanvavo.dingoa.db.AttendanceClockDBClient;
import org.lanvavo.dingoa.entity.AttendanceInfo;
import org.lanvavo.dingoa.entity.User;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The attendance reminder alarm posts the clock-in notification, which opens the attendance
 * page of the rule; the next reminder's notification opens its own rule.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class AttendanceReceiverTest {

    @Test
    public void reminderAlarmPostsTheNotificationAndSetsTheNextOne() throws Exception {
        DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();
        // The uid set here is the same "1001" passed to the clock database below, so the reminder
        // scheduled belongs to this account.
        app.setUser(new User(new JSONObject("{\"uid\":\"1001\",\"nickname\":\"张三\"}")));
        ArrayList<AttendanceInfo> clocks = new ArrayList<AttendanceInfo>();
        // One rule, id "7" in team "2001", with a 09:00 clock time; its "10" lead shows up in the
        // notification text as 10 minutes.
        clocks.add(new AttendanceInfo("7", "2001", "上班", 1, "09:00", "10", "1"));
        AttendanceClockDBClient.get(app, "1001").replace(clocks, "1001");
        app.setnextAttendanceAlarms(AttendanceClockDBClient.get(app, "1001").getEarlyTips("1001"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        // peek reads the alarm's intent without removing it; getNextScheduledAlarm on the next
        // line consumes it. The copy kept here is resent later with changed extras.
        Intent alarm = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        alarms.getNextScheduledAlarm().operation.send();
        // Sending the pending intent only queues the broadcast. Idling the main looper delivers
        // it, so the notification exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1107296256);
        assertEquals("还有10分钟就要上班啦，请记得打卡哟~", shadowOf(shown).getContentText().toString());
        // The content intent's saved intent becomes the activity's launch intent, so the page sees
        // exactly the extras the notification carries.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        AttendanceManagementActivity page = Robolectric.buildActivity(AttendanceManagementActivity.class, open).setup().get();
        // The expected URL carries the stored rule's id 7 and team 2001, plus the fixed query
        // around them.
        assertEquals("http://h5.example/dingdinghtml/attendance/v4/index.html?sign_type=1&id=7&team_id=2001&entrance=1&from=1",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        // a later rule's reminder takes the notification's place, and opens that rule
        new AttendanceReceiver().onReceive(app, new Intent(alarm).putExtra("id", "8").putExtra("min", "5"));
        // The receiver was called directly, so no idle is needed. Looking up the same id shows
        // that the notification at that id now belongs to rule "8".
        shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1107296256);
        assertEquals("8", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("id"));
    }
}
