/*
 * Posts a clock-in reminder notification for every broadcast it receives. The notification says
 * how many minutes remain before work, and tapping it opens the attendance management screen with
 * the broadcast's sign type, ids and entrance. onReceive then re-arms the next attendance
 * reminders from the early-tip records stored for the current user. mynotify is a separate
 * notification helper with a lazily cached manager and random ids, and onReceive does not call it.
 */
package org.lanvavo.dingoa.receiver;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Random;

import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.FirstPageActivity;
import org.lanvavo.dingoa.attendance.AttendanceManagementActivity;
import org.lanvavo.dingoa.db.AttendanceClockDBClient;
import org.lanvavo.dingoa.util.BaseUtil;

import xtom.frame.util.PrefsUtil;

public class AttendanceReceiver extends BroadcastReceiver {
	/**
	 * Shared by all instances; supplies mynotify's notification ids.
	 */
	private static final Random random = new Random(System.currentTimeMillis());
	private NotificationManager notificationManager = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean isonforeground = false;
		Log.w("AlarmReceiver","onReceive ---isonforeground ="+isonforeground);
		
		// A failed cast or lookup is swallowed, leaving isonforeground false; here the value is
		// only logged.
		try {
			DingdingApplication currentapp = (DingdingApplication) context
					.getApplicationContext();
			isonforeground = currentapp.getisonforground();
		} catch (Exception e1) {
		}
		Log.w("AlarmReceiver","onReceive 222 isonforeground ="+isonforeground);
		String id = intent.getStringExtra("id");
		String teamId = intent.getStringExtra("team_id");
		// Defaults to 0 when the broadcast carries no sign_type extra, and is passed on unchanged
		// to the attendance screen.
		int signType = intent.getIntExtra("sign_type", 0);
		String entrance = intent.getStringExtra("entrance");
		String min = intent.getStringExtra("min");

		// 通知
		String appName = (String) context.getPackageManager()
				.getApplicationLabel(context.getApplicationInfo());
		int smallIcon = BaseUtil.getSmallIcon();

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setSmallIcon(smallIcon)
				.setWhen(System.currentTimeMillis()).setAutoCancel(true);
		if (Build.VERSION.SDK_INT < 21 || Build.VERSION.SDK_INT >= 26) {
			mBuilder.setLargeIcon(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.small_appicon_128));
		}
		String extraTitle = "盯盯";
		mBuilder.setContentTitle(extraTitle);

		// min is inserted as text, so an extra of "10" gives 还有10分钟就要上班啦，请记得打卡哟~, and a missing
		// extra prints "null".
		String contentText = String.format("还有%s分钟就要上班啦，请记得打卡哟~", min);
		mBuilder.setContentText(contentText);
		mBuilder.setTicker(contentText);

		// 获取消息的声音、震动设置属性
		PrefsUtil.getBoolean2(context, "disable_msg_sound");
		PrefsUtil.getBoolean2(context, "disable_msg_vibrate");
		// Defaults are fixed at vibrate plus lights; the sound comes only from the resource URI
		// set next.
		mBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
		Uri soundUri = Uri.parse("android.resource://"
				+ context.getPackageName() + "/2131165185");
		mBuilder.setSound(soundUri);

		// Besides the broadcast's own extras, a constant from value of 1 is always attached.
		Intent intentnot = new Intent(context, AttendanceManagementActivity.class);
		intentnot.putExtra("sign_type", signType);
		intentnot.putExtra("id", id);
		intentnot.putExtra("team_id", teamId);
		intentnot.putExtra("entrance", entrance);
		intentnot.putExtra("from", 1);
		intentnot.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentnot.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intentnot.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intentnot.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intentnot.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A fixed request code and notification id mean a new reminder replaces the previous one
		// instead of stacking; FLAG_UPDATE_CURRENT gives it this reminder's extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				1107296256, intentnot, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(contentIntent);
		Notification notification = mBuilder.build();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(1107296256, notification);
		
		// Rescheduling runs only after the notification is posted and is not inside a try, so an
		// exception here leaves onReceive with the reminder already shown.
		DingdingApplication currentapp =(DingdingApplication) context.getApplicationContext();
		// The current user's early tips are read from the attendance clock database and handed to
		// the application to schedule the following alarms.
		currentapp.setnextAttendanceAlarms(AttendanceClockDBClient.get(
					context.getApplicationContext(), currentapp.getUser_2().getId()).getEarlyTips(
					currentapp.getUser_2().getId()));
	}
	
	/**
	 * 通知栏提示
	 */
	@TargetApi(11)
	public void mynotify(Context context, String text, String title, String noid,
			String second) {
		// Fetched once per instance and reused by later calls.
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		Intent mainInent = new Intent(context, FirstPageActivity.class);
		mainInent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mainInent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		mainInent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		mainInent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mainInent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent intent = null;

		// noid is parsed as the request code; a non-numeric value leaves the PendingIntent null,
		// so the notification posts without a tap action.
		try {
			intent = PendingIntent.getActivity(
					context, Integer.parseInt(noid), mainInent, 0);
		} catch (NumberFormatException e) {
		}

		Notification notify = new Notification.Builder(context)
				.setContentTitle(title)
				.setContentText(text)
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)//使用默认声音，震动
				.setSmallIcon(R.drawable.small_launcher)
				.setAutoCancel(true)
				.setWhen(System.currentTimeMillis())
				.setContentIntent(intent) //设置通知栏滑动清除，以及点击跳转
				.getNotification();
		// Random ids let repeated calls stack instead of replacing one another.
		notificationManager.notify(random.nextInt(), notify);
	}
}
